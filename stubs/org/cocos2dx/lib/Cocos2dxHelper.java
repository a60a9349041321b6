/*
 * Stand-in for the Cocos engine's helper: the host activity hands it its context, and the
 * plug-ins ask it for the package name.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    private static String sPackageName;

    public static void init(Context context) {
        sPackageName = context.getPackageName();
    }

    public static String getPackageName() {
        return sPackageName;
    }
}
