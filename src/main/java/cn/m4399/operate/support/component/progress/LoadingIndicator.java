/*
 * Builds a dashed oval outline and spins it around its own centre, one turn per second without
 * end. It only sets the drawable and starts the animation, so stopping it is left to whoever owns
 * the view.
 */
package cn.m4399.operate.support.component.progress;

import android.graphics.drawable.GradientDrawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.m4399.operate.support.UiUtils;

/** A turning ring in the view, of the color and stroke width (dp). */
public class LoadingIndicator {

    public static void apply(ImageView view, int color, int strokeDp) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // Dashes of 6 dp with 3 dp gaps break the ring, which is what makes the turning visible; a
        // solid ring would look still.
        ring.setStroke(UiUtils.dpToPx(strokeDp), color, UiUtils.dpToPx(6), UiUtils.dpToPx(3));
        view.setImageDrawable(ring);
        // Pivots at 0.5 of the view's own width and height, its centre, so the ring turns in
        // place.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        // Linear speed lets each turn join the next without slowing at the ends.
        turn.setInterpolator(new LinearInterpolator());
        view.startAnimation(turn);
    }
}
