/* Stand-in for the ad union service's banner: loading gives a plain banner view that can be clicked. */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.listener.OnAuBannerAdListener;

import adnetwork.PlainAd;

public class AdUnionBanner {

    private final Activity activity;
    private final String positionId;
    private final OnAuBannerAdListener listener;

    public AdUnionBanner(Activity activity, String positionId, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.positionId = positionId;
        this.listener = listener;
    }

    public void loadAd() {
        listener.onBannerLoaded(PlainAd.view(activity, "AD " + positionId, new Runnable() {
            @Override
            public void run() {
                listener.onBannerClicked();
            }
        }));
    }
}
