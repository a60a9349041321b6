/*
 * Shows a view as a short-lived window over the current SDK activity. The builder methods set the
 * view, gravity, window animation style, width and fade time. show adds the window, fades the view
 * in and removes it after the given time.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import cn.m4399.operate.provider.SdkProvider;

/** A banner over the game's window, shown for a while and then removed. */
public class BannerToast {

    private View view;
    private int gravity;
    private int style;
    /**
     * Width wraps the content unless set; height always wraps.
     */
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private long fadeDuration;

    public static BannerToast create() {
        return new BannerToast();
    }

    public BannerToast view(View view) {
        this.view = view;
        return this;
    }

    public BannerToast gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BannerToast style(int style) {
        this.style = style;
        return this;
    }

    public BannerToast width(int width) {
        this.width = width;
        return this;
    }

    /** How long the banner takes to appear and to go. */
    public BannerToast duration(long millis) {
        this.fadeDuration = millis;
        return this;
    }

    /** Shows the banner for the given time. */
    public void show(long millis) {
        Activity activity = SdkProvider.get().getActivity();
        final WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.windowAnimations = style;
        windowManager.addView(view, params);
        // The view starts transparent and fades to opaque over fadeDuration; with 0 it appears at
        // once.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(fadeDuration);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The window may already be gone along with its activity, so it is removed only
                // while it is still attached.
                if (view.isAttachedToWindow()) {
                    windowManager.removeView(view);
                }
            }
        }, millis);
    }
}
