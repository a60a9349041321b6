/*
 * Static checks on an activity, the game-box app and the server config. isSwitchAllowed reads
 * SdkProvider's server config, so before init it sees the default gameBoxFirst of false and allows
 * switching.
 */
package cn.m4399.operate.toolkit;

import android.app.Activity;

import cn.m4399.operate.common.AppUtils;
import cn.m4399.operate.provider.SdkProvider;

public class Checks {

    public static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isGameBoxInstalled() {
        return AppUtils.isInstalled(GAME_BOX_PACKAGE);
    }

    /** Accounts switch in the SDK unless its logins go through the game-box app. */
    public static boolean isSwitchAllowed() {
        return !SdkProvider.get().serverConfig().options.gameBoxFirst;
    }
}
