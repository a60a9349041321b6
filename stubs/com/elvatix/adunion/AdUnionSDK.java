/*
 * Stand-in for the ad union service's start (the service has no code here): init succeeds for an
 * app id, unless a test's own call to failNextInit makes the next one fail; a blank app id fails.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.util.Log;

import com.elvatix.adunion.listener.OnAuInitListener;

public class AdUnionSDK {

    private static String nextFailure;

    /** For tests: the next init fails with this reason. */
    public static void failNextInit(String reason) {
        nextFailure = reason;
    }

    public static void init(Activity activity, String appId, boolean debug, OnAuInitListener listener) {
        Log.i("AdUnionSDK", "init " + appId);
        String failure = nextFailure;
        nextFailure = null;
        if (failure == null && (appId == null || appId.isEmpty())) {
            failure = "app id is blank";
        }
        if (failure != null) {
            listener.onFailed(failure);
        } else {
            listener.onSucceed();
        }
    }
}
