/*
 * Rounds a LinearLayout's top corners by clipping what it draws. The radius is 8dp in landscape
 * and 4dp in portrait, and portrait rounds only the top-right corner unless setTopCorners(true)
 * asks for both. On API 21 and above, onDraw installs a view outline and clips to it. Below that,
 * it clips the canvas to a path built from the radii array and the size saved in onMeasure.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.m4399.operate.common.Res;
import cn.m4399.operate.provider.SdkProvider;

/**
 * 支持圆角的{@link LinearLayout}，圆角分为 api21 以下版本和以上的两部分逻辑。
 */
public class CornerLinearLayout extends LinearLayout {
    /**
     * Eight values, an x and a y radius for each corner, in the order top-left, top-right,
     * bottom-right, bottom-left that Path.addRoundRect expects.
     */
    private final float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
    private final int cornerRadius;
    private final boolean landscape = SdkProvider.get().getConfig().isLandscape();
    private boolean clipDisabled;
    private int measuredWidth;
    private int measuredHeight;

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels, truncated to int; for example 4dp at density 2.0 gives 8px.
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                landscape ? 8 : 4, Res.resources().getDisplayMetrics());
        setCornerRadii(landscape ? cornerRadius : 0, cornerRadius, 0, 0);
    }

    private void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topLeft;
        radii[2] = topRight;
        radii[3] = topRight;

        radii[4] = bottomRight;
        radii[5] = bottomRight;
        radii[6] = bottomLeft;
        radii[7] = bottomLeft;
    }

    /** Rounds both top corners, or only those the orientation gives. */
    public void setTopCorners(boolean top) {
        setCornerRadii(top || landscape ? cornerRadius : 0, cornerRadius, 0, 0);
        invalidate();
    }

    public void setClipDisabled(boolean clipDisabled) {
        this.clipDisabled = clipDisabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!clipDisabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline is one rounded rectangle. Starting it cornerRadius left of
                        // the view in portrait, and ending it cornerRadius below the bottom,
                        // pushes those rounded corners outside the view. Only the top-right
                        // corner, plus the top-left in landscape, then looks rounded. This branch
                        // does not read radii.
                        int radiusLeft = landscape ? 0 : -cornerRadius;
                        outline.setRoundRect(radiusLeft, 0, view.getWidth(),
                                view.getHeight() + cornerRadius, cornerRadius);
                    }
                });
                setClipToOutline(true);
            } else {
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                Path path = new Path();
                // The clip rectangle is built from the sizes stored by onMeasure and the current
                // scroll offsets.
                RectF rectF = new RectF(0, scrollY, scrollX + measuredWidth,
                        scrollY + measuredHeight);
                path.addRoundRect(rectF, radii, Path.Direction.CW);
                canvas.clipPath(path);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the path clip used by onDraw below API 21.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
