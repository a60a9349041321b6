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
}
