/*
 * Stand-in for the ad union service's banner: loading gives a plain banner view that can be
 * clicked; a blank position id fails.
 */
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
        if (positionId == null || positionId.isEmpty()) {
            listener.onBannerFailed("position id is blank");
            return;
        }
        listener.onBannerLoaded(PlainAd.view(activity, "AD " + positionId, new Runnable() {
            @Override
            public void run() {
                listener.onBannerClicked();
            }
        }));
    }
}
