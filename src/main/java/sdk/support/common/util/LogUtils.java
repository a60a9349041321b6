/*
 * Thin wrappers that write a tagged message to the Android log at debug or error level.
 */
package sdk.support.common.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
