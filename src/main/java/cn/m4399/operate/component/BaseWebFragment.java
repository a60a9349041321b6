package cn.m4399.operate.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.common.Res;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;

/** A fragment showing a web page (the view m4399_native_webview of its layout) from its launcher's url. */
public class BaseWebFragment extends BaseFragment {

    protected AlWebView alWebView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alWebView = findView(Res.id("m4399_native_webview"));
        alWebView.setWebViewClient(new AlWebViewClient(getActivity(), alWebView));
        alWebView.initSettings();
        alWebView.loadUrl(url());
    }

    /** Gets the host window ready: a transparent page shows the game through it. */
    protected void prepare(Activity activity) {
        if (activity != null && isTransparent()) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected boolean isTransparent() {
        return false;
    }

    /** Closes the page, then afterFinish runs. */
    public void finish() {
        close();
        afterFinish();
    }

    public void afterFinish() {
    }

    /** Back goes back in the page's history; true when it did. */
    public boolean onBackPressed() {
        if (alWebView != null && alWebView.canGoBack()) {
            alWebView.goBack();
            return true;
        }
        return false;
    }
}
