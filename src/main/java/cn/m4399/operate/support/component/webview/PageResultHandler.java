package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/** Hears a page that ends in success (its URL carries result=success); true when it handled it. */
public interface PageResultHandler {

    boolean onMatched(WebView view, String url);
}
