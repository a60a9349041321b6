/*
 * Opens SharedPreferences files named with a fixed prefix, through the SDK provider's context.
 * of("models") and of("default") are separate files. The static getters and setters all use the
 * store named default.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.provider.SdkProvider;

/** The SDK's stored settings: the default store, or a named one. */
public class Prefs {

    public static SharedPreferences of(String name) {
        return SdkProvider.get().context().getSharedPreferences("m4399_operate_" + name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences store() {
        return of("default");
    }

    public static String getString(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value in memory.
        store().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }
}
