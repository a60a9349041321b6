/*
 * Stand-in for the Cocos engine's helper: the host activity hands it its context, and the
 * plug-ins ask it for the package name and hand it work for the engine's GL thread. There is no
 * GL thread here: that work is queued on the main looper, in order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    private static String sPackageName;

    public static void init(Context context) {
        sPackageName = context.getPackageName();
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
