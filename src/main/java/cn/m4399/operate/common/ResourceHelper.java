/*
 * Forwards each id lookup by name to Res under another name, and a string id's text to
 * Res.getString, so unknown names give 0 and id 0 gives an empty string.
 */
package cn.m4399.operate.common;

/** Resource ids by name, per type, and a string's text. */
public class ResourceHelper {

    public static int styleId(String name) {
        return Res.style(name);
    }

    public static int layoutId(String name) {
        return Res.layout(name);
    }

    public static int viewId(String name) {
        return Res.id(name);
    }

    public static int stringId(String name) {
        return Res.string(name);
    }

    public static int drawableId(String name) {
        return Res.drawable(name);
    }

    public static String getString(int id) {
        return Res.getString(id);
    }
}
