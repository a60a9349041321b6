/*
 * Answers package questions through the package manager of the SDK's context: whether a package is
 * installed, and this app's package name, version name and version code.
 */
package cn.m4399.operate.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.provider.SdkProvider;

/** This app and the other apps on the device. */
public class AppUtils {

    private static Context context() {
        return SdkProvider.get().context();
    }

    public static boolean isInstalled(String packageName) {
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String packageName() {
        return context().getPackageName();
    }

    private static PackageInfo info() {
        try {
            return context().getPackageManager().getPackageInfo(packageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure an empty PackageInfo is returned, so versionName() gives the text "null"
            // through String.valueOf and versionCode() gives 0.
            return new PackageInfo();
        }
    }

    public static String versionName() {
        return String.valueOf(info().versionName);
    }

    public static int versionCode() {
        return info().versionCode;
    }
}
