package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

/** One ad network's interstitial. The union hands it the activity, its position and a listener. */
public abstract class InterstitialAdapter {

    protected Activity context;
    protected AdPosition position;
    protected OnAuInterstitialAdListener listener;
    /** Set once the load's result (loaded or failed) has reached the listener. */
    protected final AtomicBoolean loadFinished = new AtomicBoolean(false);

    public void load(Activity context, AdPosition position, final OnAuInterstitialAdListener listener) {
        this.context = context;
        this.position = position;
        this.listener = new OnAuInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                loadFinished.set(true);
                listener.onInterstitialLoaded();
            }

            @Override
            public void onInterstitialLoadFailed(String error) {
                loadFinished.set(true);
                listener.onInterstitialLoadFailed(error);
            }

            @Override
            public void onInterstitialClosed() {
                listener.onInterstitialClosed();
                // the shown ad is used up: the next one loads
                load();
            }

            @Override
            public void onInterstitialClicked() {
                listener.onInterstitialClicked();
            }
        };
        load();
    }

    protected abstract void load();

    public abstract void show();

    public void destroy() {
    }
}
