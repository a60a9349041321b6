/*
 * Stand-in for the ad union service's reward video: it starts loading on creation and is loaded
 * once the main thread is free; shown, it is a plain dialog that can be clicked, and closing it
 * completes the video. A blank position id fails to load.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;

import adnetwork.PlainAd;

public class AdUnionRewardVideo {

    private final Activity activity;
    private final String positionId;
    private final OnAuRewardVideoAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public AdUnionRewardVideo(Activity activity, String positionId, OnAuRewardVideoAdListener listener) {
        this.activity = activity;
        this.positionId = positionId;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdUnionRewardVideo.this.positionId == null || AdUnionRewardVideo.this.positionId.isEmpty()) {
                    AdUnionRewardVideo.this.listener.onVideoAdFailed("position id is blank");
                    return;
                }
                ready = true;
                AdUnionRewardVideo.this.listener.onVideoAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onVideoAdFailed("not ready");
            return;
        }
        ready = false;
        dialog = PlainAd.show(activity, "VIDEO " + positionId, new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdComplete();
                listener.onVideoAdClosed();
            }
        });
        listener.onVideoAdShow();
    }

    public void release() {
        ready = false;
        dialog = null;
    }
}
