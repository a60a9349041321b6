package cn.m4399.operate.toolkit;

import android.content.pm.PackageManager;

import cn.m4399.operate.provider.SdkProvider;

/** The game-box app on this device. */
public class GameBoxInfo {

    /** Its version name, or "" when it is not installed. */
    public static String version() {
        try {
            String version = SdkProvider.get().context().getPackageManager().getPackageInfo(Checks.GAME_BOX_PACKAGE, 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares two dotted version names part by part as numbers, so 10.0 comes after 6.6. */
    public static int compare(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Long.compare(number(a, i), number(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The leading digits of the part at index, or 0 when there are none. */
    private static long number(String[] parts, int index) {
        return index < parts.length ? Long.parseLong("0" + parts[index].replaceAll("\\D.*", "")) : 0;
    }
}
