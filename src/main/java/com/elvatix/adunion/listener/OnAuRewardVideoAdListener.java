/*
 * Callbacks over a reward video's life: loaded or failed, shown, clicked, completed, closed.
 */
package com.elvatix.adunion.listener;

public interface OnAuRewardVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdFailed(String error);

    void onVideoAdShow();

    void onVideoAdClicked();

    void onVideoAdComplete();

    void onVideoAdClosed();
}
