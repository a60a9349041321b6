/*
 * Callbacks of a splash ad: load failure, exposure, dismissal and click.
 */
package com.elvatix.adunion.listener;

public interface OnAuSplashAdListener {

    void onSplashLoadFailed(String error);

    void onSplashExposure();

    void onSplashDismissed();

    void onSplashClicked();
}
