/*
 * Callbacks a banner adapter makes: loaded with its view, failed, closed, clicked.
 */
package com.elvatix.adunion.listener;

import android.view.View;

public interface OnAuBannerAdListener {

    void onBannerLoaded(View bannerView);

    void onBannerFailed(String error);

    void onBannerClosed();

    void onBannerClicked();
}
