package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.common.Res;
import cn.m4399.operate.extension.index.HtmlDialogHelper;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.ResponseListener;

/**
 * A dialog showing a web page under a navigation bar (its layout defaults to
 * m4399_ope_web_dialog). The cache mode is the web view's (WebSettings.LOAD_...).
 */
public class WebDialog extends BaseDialog implements ResponseListener {

    private final String url;
    private final int cacheMode;
    protected AlWebView webView;
    private NavigationBar navigationBar;

    public WebDialog(Activity owner, String url, int cacheMode, Options options) {
        super(owner, options.layout == 0 ? options.layout(Res.layout("m4399_ope_web_dialog")) : options);
        this.url = url;
        this.cacheMode = cacheMode;
    }

    @Override
    protected void initView() {
        webView = findViewById(Res.id("m4399_ope_id_webview"));
        webView.getSettings().setCacheMode(cacheMode);
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView));
        View bar = findViewById(Res.id("m4399_navigation_bar"));
        if (bar != null) {
            navigationBar = new NavigationBar(bar).setOnBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }).setTitle(options.title);
        }
        webView.loadUrl(url);
    }

    /** Back goes back in the page's history, then closes the dialog. */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    /** A page that checked in with an empty body is loaded again. */
    @Override
    public void onResponse(String html, String url) {
        if (TextUtils.isEmpty(html) && url != null) {
            webView.loadUrl(url);
        }
    }

    /** Closes every SDK window over the game, the user centre too. */
    protected void backToGame() {
        dismiss();
        HtmlDialogHelper.closeHtmlDialog(getOwnerActivity());
    }

    protected void applyCompactStyle() {
        if (navigationBar != null) {
            navigationBar.applyCompactStyle();
        }
    }
}
