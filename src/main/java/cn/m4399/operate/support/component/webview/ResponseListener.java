package cn.m4399.operate.support.component.webview;

/** Hears the page check of a loaded page: its body and its URL. */
public interface ResponseListener {

    void onResponse(String html, String url);
}
