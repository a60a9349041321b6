/* Stand-in for the ad network's interstitial listener. */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {

    void onADReceive();

    void onNoAD(AdError adError);

    void onRenderSuccess();

    /**
     * The interstitial stub never calls this.
     */
    void onRenderFail();

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADLeftApplication();

    void onVideoCached();
}
