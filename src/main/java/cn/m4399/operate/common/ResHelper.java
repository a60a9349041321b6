package cn.m4399.operate.common;

/** Resource lookups where a string is wanted as its text. */
public class ResHelper {

    public static String string(String name) {
        return Res.getString(Res.string(name));
    }

    public static int id(String name) {
        return Res.id(name);
    }

    public static int layout(String name) {
        return Res.layout(name);
    }

    public static int style(String name) {
        return Res.style(name);
    }

    public static int colorId(String name) {
        return Res.color(name);
    }

    /** The color value of a color resource. */
    public static int color(int colorId) {
        return Res.resources().getColor(colorId, null);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
