/*
 * Stand-in for the analytics service's SDK (an outside service that can't be had here). Each call
 * the plug-in makes is written to the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class TalkingDataSDK {

    private static final String TAG = "TalkingData";
    private static String deviceId;

    public static void init(Context context, String appId, String channelId, String custom) {
        Log.i(TAG, "init " + appId + " " + channelId);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "setReportUncaughtExceptions " + enabled);
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public static void onRegister(String profileId, TalkingDataProfile profile, String invitationCode) {
        Log.i(TAG, "onRegister " + profileId + " " + profile);
    }

    public static void onLogin(String profileId, TalkingDataProfile profile) {
        Log.i(TAG, "onLogin " + profileId + " " + profile);
    }
}
