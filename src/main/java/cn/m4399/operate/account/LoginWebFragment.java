/*
 * Builds a vertical page holding a title and a JavaScript-enabled WebView that loads the login
 * URL, and checks each navigation the WebView offers its client. A navigation whose path ends with
 * the result path is stopped and passed to the page's finish: with the state when the query has a
 * non-empty one, else with a failed result built from the code and message parameters.
 */
package cn.m4399.operate.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.common.Result;

/**
 * The web login page. The page ends on oauth-result.html with the logged-in state (or an error
 * code and message); the state's oauth answer completes the login. Closed before that, it cancels
 * the login.
 */
public class LoginWebFragment extends LoginPageFragment {

    /**
     * Matched against the end of the path only, so any host or path prefix before it still counts
     * as the result page.
     */
    static final String RESULT_PATH = "/oauth-result.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(title());
        layout.addView(title);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onNavigate(url);
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url());
        return layout;
    }

    private boolean onNavigate(String url) {
        Uri uri = Uri.parse(url);
        // Any other path, or a URI with no path, returns false so the WebView loads it itself.
        if (uri.getPath() == null || !uri.getPath().endsWith(RESULT_PATH)) {
            return false;
        }
        String state = uri.getQueryParameter("state");
        if (state == null || state.isEmpty()) {
            // Example: ...oauth-result.html?code=3&message=denied gives a failed result with code
            // 3 and message denied.
            int code = Integer.parseInt(uri.getQueryParameter("code"));
            finish(new Result<OauthInfo>(code, false, uri.getQueryParameter("message")));
        } else {
            finish(state);
        }
        // True keeps the WebView from loading the result page.
        return true;
    }
}
