/*
 * Wraps the SDK's UnifiedInterstitialAD behind the InterstitialAdapter contract. load() checks
 * that the SDK class is present and builds the SDK ad once, with a callback object that turns SDK
 * events into listener calls. It then applies video options and starts a fetch. show() displays
 * the ad only after a render-success callback has marked it ready. The adReady flag links the SDK
 * callbacks and show(): it is set true only on render success, and cleared on each load, on no-ad,
 * on render failure and after every show attempt.
 */
package com.elvatix.adunion.interstitial;

import sdk.support.common.util.ClassUtils;
import sdk.support.common.util.LogUtils;

import com.elvatix.adunion.common.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class GdtInterstitialAdapter extends InterstitialAdapter {
    private static final String logTag = "";
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Ready flag shared between the SDK callbacks and show(), so an ad that was fetched but never
     * rendered is not displayed.
     */
    private AtomicBoolean adReady = new AtomicBoolean(false);

    /**
     * Needs interstitialAd to be non-null, which is why load() calls it only after the ad has been
     * built; the options are reapplied before every fetch.
     */
    private void configureVideo() {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(0)
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMaxVideoDuration(30);
    }

    @Override
    public void show() {
        // A missing SDK class is reported through the load-failure callback, and the method
        // returns before the SDK type is touched.
        if(ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        // A not-ready ad is refused without changing the flag, so a render still in progress can
        // still make it ready.
        if (null == interstitialAd || !adReady.get()) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage("Interstitial", "AD not ready now!"));
            return;
        }

        if (null == interstitialAd || !interstitialAd.isValid()) {
            String errMsg = AdErrors.buildMessage("Interstitial", "");
            LogUtils.logError(logTag, errMsg);
            listener.onInterstitialLoadFailed(errMsg);
        } else {
            interstitialAd.show();
        }
        // Cleared after any attempt, whether shown or found invalid, so a second show() is refused
        // until a new render succeeds.
        adReady.set(false);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected void load() {
        if(ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        // Cleared before fetching so that show() refuses the previous ad while the new one loads.
        adReady.set(false);
        // Built only on the first load and reused afterwards, so this callback object stays bound
        // for the adapter's lifetime.
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(context, position.positionId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null error sends no failure to the listener; only the ready flag is
                    // cleared.
                    if(adError != null) {
                        String errMsg = AdErrors.buildMessage("Interstitial", adError.getErrorCode(), adError.getErrorMsg());
                        LogUtils.logError(logTag, errMsg);
                        listener.onInterstitialLoadFailed(errMsg);
                    }
                    adReady.set(false);
                }

                @Override
                public void onRenderSuccess() {
                    listener.onInterstitialLoaded();
                    adReady.set(true);
                }

                @Override
                public void onRenderFail() {
                    String errMsg = AdErrors.buildMessage("Interstitial", "Render Fail");
                    LogUtils.logError(logTag, errMsg);
                    listener.onInterstitialLoadFailed(errMsg);
                    adReady.set(false);
                }

                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                    // Exposure is counted through AdReporter rather than forwarded to the
                    // listener.
                    AdReporter.reportShow(position, "3");
                }

                @Override
                public void onADClicked() {
                    listener.onInterstitialClicked();
                }

                @Override
                public void onADClosed() {
                    listener.onInterstitialClosed();
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onVideoCached() {
                }
            });
        }

        configureVideo();
        interstitialAd.loadAD();
        // The request is reported right after the fetch starts, whether or not it later succeeds.
        AdReporter.reportRequest(position, "");
    }
}
