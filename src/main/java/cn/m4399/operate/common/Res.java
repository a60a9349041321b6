/*
 * Looks resource ids up by name and type in the app's own package through the SDK context's
 * Resources, and turns a string id into its text. Each typed lookup is get() with its type name.
 */
package cn.m4399.operate.common;

import android.content.Context;
import android.content.res.Resources;

import cn.m4399.operate.provider.SdkProvider;

/** The SDK's resources, looked up by name in the app's package. */
public class Res {

    public static int get(String name, String type) {
        Context context = SdkProvider.get().context();
        // getIdentifier returns 0 when no resource of that name and type exists, so every lookup
        // here can yield 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Resources resources() {
        return SdkProvider.get().context().getResources();
    }

    public static String getString(int id) {
        // An id of 0, as from a failed lookup, gives an empty string instead of reaching
        // getString.
        return id == 0 ? "" : resources().getString(id);
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int style(String name) {
        return get(name, "style");
    }

    public static int dimen(String name) {
        return get(name, "dimen");
    }

    public static int color(String name) {
        return get(name, "color");
    }

    public static int anim(String name) {
        return get(name, "anim");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }
}
