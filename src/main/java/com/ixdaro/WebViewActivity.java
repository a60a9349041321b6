/*
 * Activity that shows one page, either a remote URL or an HTML file from the app's assets, under a
 * white bar with back, title and close controls. show starts it through the AppWebView subclass
 * with the target in the "url" extra; onCreate reads that extra, builds the bar and WebView in
 * code, starts loading and then attaches the two clients. The chrome client copies page titles
 * into the bar, and the view client hands failed remote main-frame loads to an external viewer and
 * closes. back walks WebView history before finishing.
 */
package com.ixdaro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class WebViewActivity extends Activity {

    /**
     * On a main-frame load error, when the activity's url is remote, opens that url (the one from
     * the launch intent, not the failing request's) with ACTION_VIEW and closes this activity;
     * subresource errors and asset pages are ignored.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // only a web page that fails to load opens in the browser
            if (!request.isForMainFrame() || !url.startsWith("http")) return;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            cancel();
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Grants geolocation to the requesting origin without prompting; the false argument
            // means the grant is not remembered.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Needs titleView to exist; it does, because the clients are attached at the end of
            // onCreate, after the bar is built.
            titleView.setText(title);
        }
    };

    private static final String TAG = "NativeWebView";
    private WebView webView;
    private TextView titleView;

    /**
     * Launch target from the "url" extra; a value starting with "http" selects remote loading,
     * anything else is taken as an asset path.
     */
    private String url;

    /**
     * Reads a whole asset as UTF-8 in one read sized by available(); any exception, such as a
     * missing file, is printed and yields an empty string, so the page loads blank.
     */
    private String getHtmlString(String url) {
        String htmlString = "";
        try {
            InputStream fileInputStream = getResources().getAssets().open(url);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            htmlString = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlString;
    }

    /**
     * Builds the intent with the application context but starts it from the given activity, so no
     * new-task flag is needed.
     */
    public static void show(Activity activity, String url) {
        Log.d(TAG, "show url = " + url);
        Intent intent = new Intent(activity.getApplicationContext(), AppWebView.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Steps back through the WebView's history while possible and closes the activity only at the
     * first page.
     */
    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            cancel();
        }
    }

    /**
     * Stops any load in progress before finishing.
     */
    public void cancel() {
        webView.stopLoading();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same history-first rule as the on-screen back button.
        back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);


        // Sizes scale by the font-scaled density: at 2.0 the bar is 80 px high with 4 px margins.
        float density = getResources().getDisplayMetrics().scaledDensity;

        // bar 左右按钮大小
        int size = (int) (40 * density);

        // bar 垂直方向间距
        int margin = (int) (2 * density);

        // bar 字体大小
        float textSize = 6 * density;


        RelativeLayout bar = new RelativeLayout(this);


        // bar 左侧按钮
        TextView ivLeft = new TextView(this);
        ivLeft.setText("＜");
        ivLeft.setTextSize(textSize);
        ivLeft.setGravity(Gravity.CENTER);
        ivLeft.setTextColor(Color.BLACK);

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        RelativeLayout.LayoutParams ivLeftParams = new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        ivLeftParams.leftMargin = margin;
        ivLeftParams.topMargin = margin;
        ivLeftParams.bottomMargin = margin;
        bar.addView(ivLeft, ivLeftParams);


        // bar 中间文本
        titleView = new TextView(this);
        titleView.setText("");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(textSize);

        // The title spans the whole bar, so its text is centred on the bar rather than between the
        // buttons.
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bar.addView(titleView, tvParams);


        // bar 右侧按钮
        TextView ivRight = new TextView(this);
        ivRight.setText("✕");
        ivRight.setGravity(Gravity.CENTER);
        ivRight.setTextColor(Color.BLACK);
        ivRight.setTextSize(textSize);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        RelativeLayout.LayoutParams ivRightParam = new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        ivRightParam.rightMargin = margin;
        ivRightParam.topMargin = margin;
        ivRightParam.bottomMargin = margin;
        // Anchors the close button to the right edge; the back button stays at the default left.
        ivRightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(ivRight, ivRightParam);


        // bar params
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        bar.setBackgroundColor(Color.WHITE);
        layout.addView(bar, barParams);


        // WebView
        webView = new WebView(this);
        // Loading starts here, before the settings and clients below are applied. Asset HTML is
        // loaded with no base URL, so relative links in it have nothing to resolve against.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            String htmlString = getHtmlString(url);
            webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        }

        WebSettings webSettings = webView.getSettings();
        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a secure page load insecure subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // In debuggable builds on API 19 and later, enables remote debugging of WebView contents
        // through reflection; any failure is ignored and the page still loads.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //反射实现调试网页
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, true);
                }
            } catch (Exception ignored) {

            }
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);


        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, webViewParams);


        setContentView(layout);

    }
}
