/* Stand-in for the ad network's full-screen ad: shown, a plain dialog that can be clicked and closed. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adnetwork.PlainAd;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Scene and scene name are ignored, and a plain dialog replaces the video; closing it always
     * reports the video complete, so onSkippedVideo is never called.
     */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        PlainAd.show(activity, "AD " + codeId, new Runnable() {
            @Override
            public void run() {
                listener.onAdVideoBarClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
        listener.onAdShow();
    }
}
