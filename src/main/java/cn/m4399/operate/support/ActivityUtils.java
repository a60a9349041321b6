package cn.m4399.operate.support;

import android.app.Activity;
import android.view.ViewGroup;

public class ActivityUtils {

    /** An activity whose window fills the screen needs its page padded off the game's edge. */
    public static boolean needsPadding(Activity activity) {
        return activity != null && activity.getWindow().getAttributes().width == ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
