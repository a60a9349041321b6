/*
 * Checks the web page activity and the agreement dialog that opens it. The agreement's first link
 * must start `AppWebView` with the privacy URL in its "url" extra, and the received title must
 * appear in the page. Names that are not URLs load from assets instead. A main-frame load error on
 * a URL page hands the URL to the browser and finishes, and "＜" goes back while "✕" always
 * finishes. The helpers locate views in the decor tree through `SdkTest.find` and reach the
 * `WebView` through its Robolectric shadow.
 */
package com.ixdaro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.SdkTest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The URL the agreement's first link must carry and the one the failing-load cases use.
     */
    private static final String PRIVACY = "https://open.studio.example/ucenter/user/privacy.html";

    /**
     * A null text matches any view of the type; otherwise the view's text must equal the given
     * text exactly.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        return type.cast(SdkTest.find(view, v -> type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))));
    }

    /**
     * Yields the clickable spans of a `TextView` whose text is `Spanned`, and an empty array for
     * any other view.
     */
    private static ClickableSpan[] links(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    /**
     * Builds `AppWebView` but returns it as `WebViewActivity`, the type the asserts work with.
     */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(AppWebView.class, intent).setup().get();
    }

    private static ShadowWebView webView(Activity activity) {
        // Takes the first `WebView` under the decor view and returns its shadow, which records
        // loads and back calls.
        return shadowOf(find(activity.getWindow().getDecorView(), WebView.class, null));
    }

    @Test
    public void agreementLinkOpensTheWebPageWithItsUrl() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AgreementDialogs.showUserAgreement(activity, null, null);
        View links = SdkTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> links(v).length > 0);
        ClickableSpan[] spans = links(links);
        // The agreement text carries two links, and only the first is followed here.
        assertEquals(2, spans.length);
        spans[0].onClick(links);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), started.getComponent().getClassName());
        assertEquals(PRIVACY, started.getStringExtra("url"));

        WebViewActivity page = Robolectric.buildActivity(AppWebView.class, started).setup().get();
        ShadowWebView web = webView(page);
        assertEquals(PRIVACY, web.getLastLoadedUrl());
        // Feeding a title through the chrome client must put that text into a `TextView` on the
        // page.
        web.getWebChromeClient().onReceivedTitle(null, "Privacy");
        assertTrue(find(page.getWindow().getDecorView(), TextView.class, "Privacy") != null);
    }

    @Test
    public void otherNamesLoadFromAssets() {
        ShadowWebView web = webView(open("agreement.html"));
        // No URL load is recorded; the page arrives through `loadDataWithBaseURL` with asset
        // content instead.
        assertEquals(null, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("asset page"));
    }

    /** Tells the page that loading its url, or a part of it, failed. */
    private static void failLoad(WebViewActivity page, boolean mainFrame) {
        WebView view = find(page.getWindow().getDecorView(), WebView.class, null);
        // The request reports the privacy URL and the given main-frame flag; its other answers are
        // fixed.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PRIVACY); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            // Error code -2 with a short description, passed straight to the page's
            // `WebViewClient`.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
    }

    @Test
    public void loadErrorOpensTheBrowserAndCloses() {
        WebViewActivity page = open(PRIVACY);
        failLoad(page, true);
        Intent browser = shadowOf(page).getNextStartedActivity();
        // A failed main-frame load starts an `ACTION_VIEW` intent for the same URL and finishes
        // the page.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PRIVACY, browser.getDataString());
        assertTrue(page.isFinishing());

        // a failed image or script, or an asset page, keeps the page open
        WebViewActivity other = open(PRIVACY);
        failLoad(other, false);
        WebViewActivity asset = open("agreement.html");
        failLoad(asset, true);
        assertEquals(null, shadowOf(other).getNextStartedActivity());
        assertEquals(null, shadowOf(asset).getNextStartedActivity());
        assertFalse(other.isFinishing() || asset.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryWhileCloseAlwaysFinishes() {
        WebViewActivity page = open(PRIVACY);
        ShadowWebView web = webView(page);
        // With history available, "＜" calls `goBack` once and keeps the page open.
        web.setCanGoBack(true);
        find(page.getWindow().getDecorView(), TextView.class, "＜").performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // "✕" finishes the page without another `goBack`, so the back count stays at 1.
        find(page.getWindow().getDecorView(), TextView.class, "✕").performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(page.isFinishing());

        WebViewActivity other = open(PRIVACY);
        webView(other).setCanGoBack(false);
        // With no history, the system back press finishes the page.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
