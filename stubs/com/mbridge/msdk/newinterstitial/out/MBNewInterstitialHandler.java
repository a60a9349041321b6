/*
 * Stand-in for the ad network's interstitial (the network's SDK can't be had here). A load with a
 * unit id makes a plain ad ready; a blank unit id fails. Shown, it is a plain dialog that can be
 * clicked and closed.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import adnetwork.PlainAd;

public class MBNewInterstitialHandler {

    private final Context context;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (ids.unitId == null || ids.unitId.isEmpty()) {
            listener.onResourceLoadFail(ids, "unit id is blank");
            return;
        }
        listener.onLoadCampaignSuccess(ids);
        ready = true;
        listener.onResourceLoadSuccess(ids);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready || !(context instanceof Activity)) {
            listener.onShowFail(ids, ready ? "no activity to show in" : "not ready");
            return;
        }
        ready = false;
        PlainAd.show((Activity) context, "AD " + ids.unitId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked(ids);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(ids, new RewardInfo());
            }
        });
        listener.onAdShow(ids);
    }
}
