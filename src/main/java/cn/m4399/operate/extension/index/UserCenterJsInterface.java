/*
 * Gives a web page's script a close call. On the UI thread, it stops the web view loading,
 * dismisses the dialog and reports success to the callback.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.support.component.webview.AlWebView;

/** What an SDK page's script calls (as opeNativeApi): close ends the page and its dialog. */
@Keep
public class UserCenterJsInterface {

    private final Activity activity;
    private final AlWebView webView;
    private final Dialog dialog;
    private final String tag;
    private final Callback<Void> callback;

    public UserCenterJsInterface(Activity activity, AlWebView webView, Dialog dialog, String tag, Callback<Void> callback) {
        this.activity = activity;
        this.webView = webView;
        this.dialog = dialog;
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * Script calls arrive on a background thread, so the view work is posted to the UI thread.
     */
    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                // The callback runs after the dismiss, so the dialog is already closed when it
                // hears.
                dialog.dismiss();
                callback.onResult(new Result<Void>(Result.SUCCESS, null));
            }
        });
    }
}
