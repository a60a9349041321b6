/*
 * Adapts the SDK's MBNewInterstitialHandler to InterstitialAdapter. Each load() checks the class
 * and builds a fresh handler from the position's placement and position ids. It attaches a
 * listener that maps resource loading, show failure, close and click events to the adapter
 * listener, then starts the load and reports the request. show() asks the handler whether it is
 * ready and displays the ad on the main thread, or else reports a failure. There is no local ready
 * flag; the inherited loadFinished flag gates only the loaded callback.
 */
package com.elvatix.adunion.interstitial;

import sdk.support.common.util.ClassUtils;
import sdk.support.common.util.LogUtils;
import sdk.support.common.util.ThreadUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.elvatix.adunion.common.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;

public class MobvistaInterstitialAdapter extends InterstitialAdapter {
    private MBNewInterstitialHandler handler;

    @Override
    public void show() {
        if(ClassUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }
        // Readiness comes from the handler itself; handler is null if load() never ran or stopped
        // at the class check.
        if (handler != null && handler.isReady()) {
            // Only the display is posted to the main thread; the not-ready failure is reported on
            // the calling thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.show();
                }
            });
        } else {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage("Interstitial", "AD not ready now!"));
        }
    }

    /**
     * The handler is kept as it is; the next load() replaces it.
     */
    @Override
    public void destroy() {
        //NO-OP
    }

    @Override
    protected void load() {
        if(ClassUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            listener.onInterstitialLoadFailed(AdErrors.buildMessage(
                    "Interstitial", AdErrors.getNofoundClazzMsg("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }
        // Reset for each load so this load's success callback is forwarded unless the inherited
        // flag is set again before it arrives.
        loadFinished.set(false);
        // Each load replaces the previous handler, so show() always checks the newest one.
        handler = new MBNewInterstitialHandler(context, position.placementId, position.positionId);
        handler.setInterstitialVideoListener(new NewInterstitialListener() {
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                // no loaded callback once the load has already been marked as finished
                if (loadFinished.get()) {
                    return;
                }
                listener.onInterstitialLoaded();
            }

            // Unlike success, a load failure is forwarded whatever the state of loadFinished.
            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String msg) {
                String errorMsg = AdErrors.buildMessage("Interstitial", "onResourceLoadFail: " + msg);
                LogUtils.logError("MobvistaInterstitial", errorMsg);
                listener.onInterstitialLoadFailed(errorMsg);
            }

            // A display failure goes through the same load-failed callback as load errors, so the
            // listener cannot tell the two apart by method.
            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String msg) {
                String errorMsg = AdErrors.buildMessage("Interstitial", "onShowFail: " + msg);
                LogUtils.logError("MobvistaInterstitial", errorMsg);
                listener.onInterstitialLoadFailed(errorMsg);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                listener.onInterstitialClosed();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                listener.onInterstitialClicked();
            }


            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }
        });
        handler.load();
        AdReporter.reportRequest(position, "");
    }
}
