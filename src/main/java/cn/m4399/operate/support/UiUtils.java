/*
 * Thin wrappers over Res for view ids, layout ids and display sizes; sizes come from the current
 * display metrics, so they follow the screen in use.
 */
package cn.m4399.operate.support;

import android.util.TypedValue;

import cn.m4399.operate.common.Res;

/** Ids and sizes for the SDK's views. */
public class UiUtils {

    public static int getId(String name) {
        return Res.id(name);
    }

    public static int getLayoutId(String name) {
        return Res.layout(name);
    }

    public static int dpToPx(float dp) {
        // The int cast truncates: at density 1.5, 3 dp gives 4.5 and so returns 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Res.resources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Res.resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Res.resources().getDisplayMetrics().heightPixels;
    }
}
