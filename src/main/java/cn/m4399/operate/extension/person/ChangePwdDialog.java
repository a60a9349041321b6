/*
 * Shows the password-change web page in a vice web dialog and reacts to what the page does. When
 * the view is built, an auth-state request runs alongside the page load and closes the dialog if
 * the account is no longer valid. Each finished page goes through a script check: the returned
 * HTML is passed to the inherited response handling and then reported. A URL containing
 * "result=success" brings up a confirmation that logs the user out and closes the center dialogs.
 * The navigation bar takes its title from the constructor, and its back button dismisses the
 * dialog.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.m4399.operate.ResponseReport;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.OauthState;
import cn.m4399.operate.common.ResHelper;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.ConfirmDialog;
import cn.m4399.operate.common.dialog.NavigationBar;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.PageResultHandler;
import cn.m4399.operate.support.component.webview.ResponseListener;

/**
 * Update account password.
 */
class ChangePwdDialog extends ViceWebDialog {
    /**
     * Text for the navigation bar; set once in the constructor and applied at the end of initView.
     */
    private final String title;

    ChangePwdDialog(@NonNull Activity owner, Dialog parent, String url,
                    String title, BaseDialog.Options builder, boolean fullScreen) {
        super(owner, parent, url, builder, fullScreen);
        this.title = title;
    }

    @Override
    protected void initView() {
        // Runs before the web view client is set below, so the web view, its JS bridge and the
        // progress client from ViceWebDialog are in place first.
        super.initView();

        // Check oauth state.
        OauthApi.requestAuthState(new Callback<OauthState>() {
            @Override
            public void onResult(Result<OauthState> result) {
                OauthState account = result.data();
                // A missing or invalid state closes the dialog. Codes 606, 607, 608 and 609 go to
                // AccountHelper.handleAuthError with the current SDK activity; any other code only
                // shows the server message as a toast.
                if (account == null || !account.isValid()) {
                    dismiss();

                    int error = result.code();

                    if (error == 606 || error == 607 || error == 608 || error == 609) {
                        AccountHelper.handleAuthError(SdkProvider.get().getActivity(), error, result.message());
                    } else {
                        ToastUtil.show(result.message());
                    }
                }
            }
        });

        // After each finished page, a script passes the body HTML back to the listener, and the
        // result handler watches URLs for the success marker.
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ChangePwdDialog.this.webView.evaluate(
                        "javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);",
                        new ResponseListener() {
                            @Override
                            public void onResponse(String html, String url) {
                                // ChangePwdDialog.super reaches the inherited onResponse, so the
                                // default handling runs before the page is reported with its HTML,
                                // the web view's user agent and the URL.
                                ChangePwdDialog.super.onResponse(html, url);

                                new ResponseReport().html(html)
                                        .userAgent(ChangePwdDialog.this.webView.getUserAgent())
                                        .url(url)
                                        .send();
                            }
                        },
                        new PageResultHandler() {
                            @Override
                            public boolean onMatched(WebView view, String url) {
                                // Change pwd success, then logout.
                                new ConfirmDialog(
                                        ChangePwdDialog.this.getOwnerActivity(),
                                        new BaseDialog.Options().positive(ResHelper.string("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // This is the confirmation's only button: after
                                                // dismissing the prompt it logs out and asks
                                                // DialogWindowHelper to close all center dialogs of
                                                // the owner activity.
                                                dialog.dismiss();
                                                AccountHelper.logout(true);
                                                DialogWindowHelper.closeAllCenters(ChangePwdDialog.this.getOwnerActivity());
                                            }
                                        }).message(ResHelper.string("m4399_ope_uc_change_pwd_warning_msg"))
                                ).show();
                                return true;
                            }

                            @Override
                            public boolean isMatched(String url) {
                                // Example: a URL ending in "?result=success" matches and triggers
                                // onMatched; a URL without that substring is ignored by this
                                // handler.
                                return url.contains("result=success");
                            }
                        }
                );
            }
        });

        // Bind navigation bar to customize it.
        new NavigationBar(findViewById(ResHelper.id("m4399_ope_id_container"))).setTitle(title).setOnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
