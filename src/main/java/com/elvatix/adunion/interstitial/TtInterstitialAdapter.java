/*
 * Adapts the SDK's full-screen video ad as an interstitial. load() verifies two SDK classes, then
 * creates a TTAdNative from the SDK's ad manager. requestAd() reports the request and fetches with
 * an AdSlot built for the position id. The fetch callback stores the returned ad in fullScreenAd
 * and attaches interaction callbacks, and the listener hears "loaded" only once the video has been
 * cached. show() plays the stored ad once and clears the field, so each load supports one display.
 */
package com.elvatix.adunion.interstitial;

import sdk.support.common.util.ClassUtils;
import sdk.support.common.util.LogUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.common.AdErrors;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.report.AdReporter;

public class TtInterstitialAdapter extends InterstitialAdapter {

    private static final String logTag = "";
    private TTFullScreenVideoAd fullScreenAd;
    private TTAdNative adNative = null;

    /**
     * Called right after fullScreenAd is assigned, so the field is non-null here; it maps show to
     * a report, video-bar click to clicked, and close to closed.
     */
    private void setAdInteractionListener(final TTFullScreenVideoAd ad) {
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdReporter.reportShow(position, "3");
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onInterstitialClicked();
            }

            @Override
            public void onAdClose() {
                listener.onInterstitialClosed();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });

    }

    private void requestAd(final AdPosition position) {
        AdReporter.reportRequest(position, "");

        // Slot for the position id with a 500 by 500 accepted express size and deep links enabled.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .build();

        //会坚持程序是否有广告返回，有则回调onFullScreenVideoAdLoad()
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // A fetch error goes straight to the load-failed callback; fullScreenAd keeps whatever
            // it held before.
            @Override
            public void onError(int code, String message) {
                String errMsg = AdErrors.buildMessage("Interstitial", code, message);
                LogUtils.logError(logTag, errMsg);
                listener.onInterstitialLoadFailed(errMsg);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            // The ad becomes showable here, before caching completes, because show() checks only
            // that fullScreenAd is non-null.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                fullScreenAd = ttFullScreenVideoAd;
                setAdInteractionListener(fullScreenAd);
            }

            // The loaded event is sent from the caching callback that carries the ad, not from the
            // one above with no arguments.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                //视频资源缓存成功
                listener.onInterstitialLoaded();
            }

        });

    }

    @Override
    public void show() {
        if (fullScreenAd != null && context != null) {
            // Needs a non-null context; it plays under the GAME_GIFT_BONUS scene with no extra
            // argument.
            fullScreenAd.showFullScreenVideoAd(context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared so a second show() fails with "not ready" until another fetch delivers an
            // ad.
            fullScreenAd = null;
        } else {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage("Interstitial", "AD not ready now!"));
        }
    }

    @Override
    public void destroy() {
        // Runs the base cleanup first, then drops the stored ad so show() refuses afterwards.
        super.destroy();
        if(fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

    @Override
    protected void load() {
        // Both SDK classes are checked before TTAdSdk is touched, each failure with its own
        // message.
        if(ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if(ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        // A new TTAdNative is created on every load and kept in the field for requestAd().
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        requestAd(position);
    }
}
