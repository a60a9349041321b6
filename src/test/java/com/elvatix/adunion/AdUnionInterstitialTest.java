/*
 * Drives `AdUnionInterstitial` for several ad positions through load, show, click and close. The
 * order of events reaching its listener is recorded in one shared list, and click reports are
 * counted from the "AdReporter" log. Each show-click-close cycle runs the dialog by hand and then
 * idles the main looper so that posted callbacks land before the asserts. Further cases cover
 * network errors, a show before the ad is ready, unknown positions, loads started off the main
 * thread, and ad classes reported missing through a Robolectric shadow.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdk.support.common.util.ClassUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdUnionInterstitialTest {

    private Activity activity;
    /**
     * Synchronized because one test constructs the ad on a separate thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final OnAuInterstitialAdListener listener = new OnAuInterstitialAdListener() {
        private void record(String event) {
            // Events delivered off the main thread get an "off-main " prefix, so any threading
            // slip shows up in the list comparisons.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + event);
        }

        public void onInterstitialLoaded() { record("loaded"); }

        public void onInterstitialLoadFailed(String error) { record("failed " + error); }

        public void onInterstitialClosed() { record("closed"); }

        public void onInterstitialClicked() { record("clicked"); }
    };

    @Before
    public void setUp() {
        // A fresh host activity for each test, so the ads never share a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the ad, clicks it and closes it, as a person would. */
    private void showClickAndClose(AdUnionInterstitial ad) {
        ad.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one vertical layout: child 0 is the ad view that gets
        // clicked, and child 1 is the close button.
        LinearLayout content = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(0).performClick();
        ((Button) content.getChildAt(1)).performClick();
        // Click and close callbacks are posted, so the looper must idle before the events can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long clickReports() {
        // Counts only log lines beginning with "click", ignoring the "show" and "request" lines
        // under the same tag.
        return ShadowLog.getLogsForTag("AdReporter").stream().filter(l -> l.msg.startsWith("click")).count();
    }

    @Test
    public void gdtAdLoadsShowsReportsClicksAndCloses() {
        AdUnionInterstitial ad = new AdUnionInterstitial(activity, "25557", listener);
        showClickAndClose(ad);
        // The ad reports "loaded" from its constructor, then "clicked" and "closed", and a final
        // "loaded" as it loads again after closing.
        assertEquals(Arrays.asList("loaded", "clicked", "closed", "loaded"), events);
        assertEquals(1, clickReports());
        assertTrue(ShadowLog.getLogsForTag("AdReporter").stream().anyMatch(l -> l.msg.startsWith("show 25557")));

        // A second cycle on the same ad appends the same three events, so the reload after closing
        // leaves it showable.
        showClickAndClose(ad);
        assertEquals(Arrays.asList("loaded", "clicked", "closed", "loaded", "clicked", "closed", "loaded"), events);
    }

    @Test
    public void ttAdLoadsShowsAndClosesWithoutClickReports() {
        showClickAndClose(new AdUnionInterstitial(activity, "90001", listener));
        assertEquals(Arrays.asList("loaded", "clicked", "closed", "loaded"), events);
        // Position 90001 delivers the same events as 25557 but writes no click report.
        assertEquals(0, clickReports());
    }

    @Test
    public void mobvistaAdLoadsShowsAndCloses() {
        showClickAndClose(new AdUnionInterstitial(activity, "90002", listener));
        assertEquals(Arrays.asList("loaded", "clicked", "closed", "loaded"), events);
    }

    @Test
    public void networkErrorsAndShowsBeforeReadyReachTheListener() {
        // Positions 90003 to 90005 each fail their load with that network's message, and the later
        // `show` adds "AD not ready now!". Position 99999 fails once at construction with no ad
        // network for the position.
        new AdUnionInterstitial(activity, "90003", listener).show();
        new AdUnionInterstitial(activity, "90004", listener).show();
        new AdUnionInterstitial(activity, "90005", listener).show();
        new AdUnionInterstitial(activity, "99999", listener).show();
        assertEquals(Arrays.asList(
                "failed [Interstitial] 5004: no ad for position ''",
                "failed [Interstitial] AD not ready now!",
                "failed [Interstitial] 40006: code id is blank",
                "failed [Interstitial] AD not ready now!",
                "failed [Interstitial] onResourceLoadFail: unit id is blank",
                "failed [Interstitial] AD not ready now!",
                "failed [Interstitial] no ad network for position 99999"), events);
    }

    @Test
    public void answersFromAnotherThreadArriveOnTheMainThread() throws InterruptedException {
        // The ad is built and joined on another thread; nothing reaches the listener until the
        // main looper runs. The one event then arrives without the "off-main " prefix.
        Thread loader = new Thread(() -> new AdUnionInterstitial(activity, "90001", listener));
        loader.start();
        loader.join();
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("loaded"), events);
    }

    /**
     * Reports every class as missing, so each network's SDK lookup fails.
     */
    @Implements(ClassUtils.class)
    public static class ShadowMissingNetworks {
        @Implementation
        public static boolean isClassMissing(String className) {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowMissingNetworks.class, instrumentedPackages = "sdk.support.common.util")
    public void missingNetworkClassesReachTheListener() {
        // Positions 25557 and 90002 each log the missing class twice, once when built and once on
        // `show`. Position 90001, never shown, logs it once, giving five lines in all.
        new AdUnionInterstitial(activity, "25557", listener).show();
        new AdUnionInterstitial(activity, "90001", listener);
        new AdUnionInterstitial(activity, "90002", listener).show();
        String missing = "failed [Interstitial] class not found: %s, is the ad network's SDK missing?";
        assertEquals(Arrays.asList(
                String.format(missing, "com.qq.e.ads.interstitial2.UnifiedInterstitialAD"),
                String.format(missing, "com.qq.e.ads.interstitial2.UnifiedInterstitialAD"),
                String.format(missing, "com.bytedance.sdk.openadsdk.TTAdManager"),
                String.format(missing, "com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler"),
                String.format(missing, "com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")), events);
    }
}
