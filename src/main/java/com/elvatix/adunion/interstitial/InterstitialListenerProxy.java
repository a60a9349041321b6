/*
 * Sits between the adapters and the app's listener. Each OnAuInterstitialAdListener callback is
 * logged on the calling thread, then posted to the main thread. There it is passed to the listener
 * given to setListener, or dropped when none is set. The one extra step is click reporting, which
 * depends on the reportClicks value handed to the BaseAdAdapter constructor.
 */
package com.elvatix.adunion.interstitial;

import sdk.support.common.util.LogUtils;
import sdk.support.common.util.ThreadUtils;

import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.mediation.base.BaseAdAdapter;

public class InterstitialListenerProxy extends BaseAdAdapter implements OnAuInterstitialAdListener {
    private static final String TAG = "au4399-interstitial";
    private OnAuInterstitialAdListener listener;

    public InterstitialListenerProxy() {
    }

    /**
     * Passes the click-reporting choice to the base class; the no-argument constructor leaves the
     * base default.
     */
    public InterstitialListenerProxy(boolean reportClicks) {
        super(reportClicks);
    }

    public void setListener(OnAuInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInterstitialClicked() {
        LogUtils.log(TAG, "Interstitial ad clicked");

        // The listener field is read inside the runnable, so the null check applies to whatever
        // listener is set when the main thread runs it.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClicked();

                    // A click is reported only when a listener received it and reporting was
                    // enabled at construction.
                    if (reportClicks) {
                        AdReporter.reportClick(position, "3");
                    }
                }
            }
        });
    }

    @Override
    public void onInterstitialClosed() {
        LogUtils.log(TAG, "Interstitial ad closed");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void onInterstitialLoadFailed(final String errMsg) {
        // Failures are logged with the error text itself; errMsg is final so the runnable can
        // capture it.
        LogUtils.log(TAG, errMsg);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoadFailed(errMsg);
                }
            }
        });
    }

    @Override
    public void onInterstitialLoaded() {
        LogUtils.log(TAG, "Interstitial ad loaded");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoaded();
                }
            }
        });
    }
}
