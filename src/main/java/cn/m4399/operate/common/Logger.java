/*
 * Writes debug and warning lines under one tag; log() runs String.format only when arguments are
 * given, so a bare message logs unchanged.
 */
package cn.m4399.operate.common;

import android.util.Log;

/** The SDK's log, under one tag. */
public class Logger {

    private static final String TAG = "m4399.operate";

    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
