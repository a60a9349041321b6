package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's web-view client: web pages load in place, other links go to the app that takes them. */
public class AlWebViewClient extends WebViewClient {

    protected final Context context;
    protected final AlWebView webView;

    public AlWebViewClient(Context context, AlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
