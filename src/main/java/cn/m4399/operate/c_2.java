package cn.m4399.operate;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/** The game's settings for the SDK, built with c_2.a_2. */
public class c_2 {

    private final String key;
    private final int orientation;
    private final boolean fullscreen;

    private c_2(a_2 builder) {
        key = builder.key;
        orientation = builder.orientation;
        fullscreen = (builder.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The game's key. */
    public String getKey() {
        return key;
    }

    /** One of ActivityInfo's SCREEN_ORIENTATION values. */
    public int getOrientation() {
        return orientation;
    }

    public boolean isLandscape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** The SDK's screens keep their standard style. */
    public boolean isStandardStyle() {
        return true;
    }

    /** Builds the settings: d debug, e the game key, f the orientation, c builds. */
    public static class a_2 {
        private final Activity activity;
        private boolean debug;
        private String key = "";
        private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public a_2 d(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 e(String key) {
            this.key = key;
            return this;
        }

        public a_2 f(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public c_2 c() {
            return new c_2(this);
        }
    }
}
