/*
 * Stand-in for the ad union service's splash ad: a plain block put in the container; it is
 * exposed at once, can be clicked, and is dismissed after three seconds. A blank position id fails.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elvatix.adunion.listener.OnAuSplashAdListener;

import adnetwork.PlainAd;

public class AdUnionSplash {

    public void loadSplashAd(Activity activity, final ViewGroup container, String positionId, final OnAuSplashAdListener listener) {
        if (positionId == null || positionId.isEmpty()) {
            listener.onSplashLoadFailed("position id is blank");
            return;
        }
        final View splash = PlainAd.view(activity, "AD " + positionId, new Runnable() {
            @Override
            public void run() {
                listener.onSplashClicked();
            }
        });
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashExposure();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(splash);
                listener.onSplashDismissed();
            }
        }, 3000);
    }
}
