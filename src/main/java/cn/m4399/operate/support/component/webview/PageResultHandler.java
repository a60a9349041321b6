package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/** Picks out a page that ends a flow (isMatched) and handles it (onMatched, true when handled). */
public interface PageResultHandler {

    boolean onMatched(WebView view, String url);

    boolean isMatched(String url);
}
