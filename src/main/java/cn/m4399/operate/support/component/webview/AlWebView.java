package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The SDK's web view: script on, script bridges, script calls and the page check. */
public class AlWebView extends WebView {

    /** The SDK's chrome client, for the web view it serves. */
    public static class BaseChromeClient extends WebChromeClient {
        protected final AlWebView webView;

        public BaseChromeClient(AlWebView webView) {
            this.webView = webView;
        }
    }

    public AlWebView(Context context) {
        this(context, null);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings();
    }

    /** The settings a new web view starts with. */
    public void applySettings() {
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object bridge, String name) {
        addJavascriptInterface(bridge, name);
    }

    /** Runs a script line ("javascript:...") in the page. */
    public void loadJs(String js) {
        loadUrl(js);
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    /**
     * The page check: a page the handler matches goes to it; otherwise the script runs, and what
     * it hands to window.TimeoutCheck.checkResponse goes to the listener.
     */
    public void evaluate(String js, final ResponseListener listener, PageResultHandler handler) {
        final String url = getUrl();
        if (url != null && handler.isMatched(url) && handler.onMatched(this, url)) {
            return;
        }
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void checkResponse(String html) {
                listener.onResponse(html, url);
            }
        }, "TimeoutCheck");
        loadJs(js);
    }
}
