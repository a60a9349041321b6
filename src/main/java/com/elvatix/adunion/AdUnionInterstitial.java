/*
 * The constructor does all the loading, and no exception reaches the caller when the position or
 * its network is unknown: the proxy's load-failed callback reports it, and adapter stays null,
 * which show() then skips. The proxy is set up before any adapter exists, so even that early
 * failure goes through it.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.common.AdErrors;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.interstitial.GdtInterstitialAdapter;
import com.elvatix.adunion.interstitial.InterstitialAdapter;
import com.elvatix.adunion.interstitial.InterstitialListenerProxy;
import com.elvatix.adunion.interstitial.MobvistaInterstitialAdapter;
import com.elvatix.adunion.interstitial.TtInterstitialAdapter;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

/**
 * An interstitial of one ad position: the position's network adapter loads at once, behind a
 * listener proxy that answers on the main thread, and shows on show().
 */
public class AdUnionInterstitial {

    private InterstitialAdapter adapter;

    public AdUnionInterstitial(Activity activity, String positionId, OnAuInterstitialAdListener listener) {
        AdPosition position = AdPosition.find(activity, positionId);
        // Clicks are reported only when the position is found and flags reportClicks.
        InterstitialListenerProxy proxy = new InterstitialListenerProxy(position != null && position.reportClicks);
        proxy.position = position;
        proxy.setListener(listener);
        // A missing position skips createAdapter, whose switch would throw on a null network name.
        adapter = position == null ? null : createAdapter(position.network);
        if (adapter == null) {
            // Returns early so that load is never called without an adapter.
            proxy.onInterstitialLoadFailed(AdErrors.buildMessage("Interstitial", "no ad network for position " + positionId));
            return;
        }
        adapter.load(activity, position, proxy);
    }

    private static InterstitialAdapter createAdapter(String network) {
        // Matching is exact: "tt" gives the Tt adapter, while any other spelling or case gives
        // null and so a load failure.
        switch (network) {
            case "gdt":
                return new GdtInterstitialAdapter();
            case "tt":
                return new TtInterstitialAdapter();
            case "mobvista":
                return new MobvistaInterstitialAdapter();
            default:
                return null;
        }
    }

    public void show() {
        if (adapter != null) {
            adapter.show();
        }
    }
}
