/*
 * Hosts a web page in a full-width dialog stacked over a parent dialog. initView prepares the web
 * view: its settings, a JS bridge, a chrome client that maps load progress to the placeholder, the
 * loading indicator and the cutout mode. show configures the window, registers a close receiver
 * that dismiss unregisters, and then checks the parent.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.m4399.operate.common.ResHelper;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.WebDialog;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.component.progress.LoadingIndicator;
import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * Secondary web dialog opened on top of a parent dialog; it closes itself when the parent
 * is no longer showing.
 */
public class ViceWebDialog extends WebDialog {
    /**
     * May be null; show then skips the parent check.
     */
    private final Dialog parentDialog;
    private final boolean fullScreen;
    private BroadcastReceiver receiver;

    /**
     * The caller's options keep their own settings, such as a title, but layout, width,
     * cancelability, padding and theme are overwritten here. This form passes 0 where the other
     * constructor passes 2.
     */
    public ViceWebDialog(@NonNull Activity owner, Dialog parent, String url,
                         BaseDialog.Options builder, boolean fullScreen) {
        super(owner, url, 0, builder
                .layout(ResHelper.layout("m4399_ope_uc_vice_dialog")).width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .padding(0)
                .theme(ResHelper.style("m4399.Operate.ViceDialog.Theme")));

        setOwnerActivity(owner);
        this.parentDialog = parent;
        this.fullScreen = fullScreen;
    }

    /**
     * Builds its own options with the same layout, width, padding and theme as the other
     * constructor.
     */
    public ViceWebDialog(@NonNull Activity owner, Dialog parent, String url,
                         boolean fullScreen) {
        super(owner, url, 2, new BaseDialog.Options().layout(ResHelper.layout("m4399_ope_uc_vice_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .padding(0)
                .theme(ResHelper.style("m4399.Operate.ViceDialog.Theme"))
        );

        setOwnerActivity(owner);
        this.parentDialog = parent;
        this.fullScreen = fullScreen;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        DialogWindowHelper.unregisterCloseReceiver(getOwnerActivity(), receiver);
    }

    @Override
    protected void initView() {
        super.initView();

        // Init js interface and events.
        webView.initSettings();
        // The bridge is exposed to page scripts as "opeNativeApi"; its result callback is left
        // empty.
        webView.addJsInterface(new UserCenterJsInterface(getOwnerActivity(), webView, this, "",
                new Callback<Void>() {
                    @Override
                    public void onResult(Result<Void> result) {
                        // Just stub
                    }
                }), "opeNativeApi");
        // Load progress goes to ProgressChromeClient, which drives the placeholder's visibility.
        webView.setWebChromeClient(new ProgressChromeClient(webView));
        if (!SdkProvider.get().getConfig().isStandardStyle()) {
            applyCompactStyle();
        }

        // Consume clicks on the navigation bar.
        final View navigationBar = findViewById(ResHelper.id("m4399_navigation_bar"));
        // The layout may lack a navigation bar, hence the null check. When the bar is present, an
        // empty listener consumes taps on it.
        if (navigationBar != null) {
            navigationBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Just stub
                }
            });
        }

        // Set loading progress.
        LoadingIndicator.apply(findViewById(ResHelper.id("m4399_id_iv_cpb")),
                ResHelper.color(ResHelper.colorId("m4399_ope_color_c6c6c6")), 1);

        DialogWindowHelper.enableFullscreenCutout(getWindow());
    }

    @Override
    public void show() {
        super.show();

        DialogWindowHelper.setupDialogWindow(this, false, fullScreen);
        // Registered after super.show and stored so that dismiss can unregister it. Its tag "vice"
        // differs from the personal center's "personalCenter".
        receiver = DialogWindowHelper.registerCloseReceiver(getOwnerActivity(), this, "vice");

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        );

        // Isolation from the has-been-dismissed parent dialog.
        if (parentDialog != null && !parentDialog.isShowing()) {
            // This runs after the receiver is registered, so this dismiss also unregisters it. A
            // child opened while its parent is already closed is dismissed right after showing.
            dismiss();
        }
    }

    /**
     * Each progress value, 0 to 100 as WebView reports it, is passed unchanged to
     * DialogWindowHelper, which decides the placeholder's visibility.
     */
    private class ProgressChromeClient extends AlWebView.BaseChromeClient {
        public ProgressChromeClient(AlWebView webView) {
            super(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            DialogWindowHelper.setPlaceholderContainerVisibility(ViceWebDialog.this, progress);
        }
    }
}
