/*
 * Hosts a web page in a rounded panel inside OperateActivity and lets other code close it by
 * broadcast. Subclasses launch through start. onViewCreated then wires the page: it exposes a
 * kick-out bridge to JavaScript, registers a receiver that finishes the fragment on
 * HtmlDialogHelper's close filter, and turns a tap on the outer layout into closing every HTML
 * dialog. The static transparent flag decides both the corner layout and whether slide animations
 * run, and onDestroy undoes the receiver registration.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.ui.FragmentLauncher;
import cn.m4399.operate.component.BaseFragment;
import cn.m4399.operate.component.BaseWebFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;

import org.json.JSONObject;

public class BaseCornerFragment extends BaseWebFragment {
    /**
     * Static, so one value is shared by this class and every subclass instance; it is read at
     * creation, at finish and when the corner layout is set up.
     */
    protected static boolean transparent;
    /**
     * Kept so onDestroy can unregister the same receiver; it stays null if no activity was
     * attached when the view was created, and is cleared again after unregistering.
     */
    private BroadcastReceiver closeReceiver;

    /**
     * reqCode is passed through to start, so the calling activity can match the result to this
     * request.
     */
    protected static void start(Activity activity, Class<? extends BaseFragment> clz, int theme, int reqCode, String url, String title) {
        FragmentLauncher.of(activity, OperateActivity.class)
                .to(clz)
                .url(url)
                .theme(theme)
                .title(title)
                .start(reqCode);
    }

    private void registerReceiver(Activity activity) {
        activity.registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Finishing can fail if the fragment is already detached when the broadcast
                    // arrives, so any throwable is logged rather than crashing inside the
                    // receiver.
                    BaseCornerFragment.this.finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, HtmlDialogHelper.buildCloseFilter());
    }

    /**
     * 外层点击关闭全部弹窗
     */
    protected void closeOnOutsideClick() {
        if (getActivity() != null) {
            HtmlDialogHelper.closeHtmlDialog(getActivity());
        }
    }


    @Override
    protected int layoutId() {
        return Res.layout("m4399_ope_uc_general_html");
    }

    @Override
    public void afterFinish() {
        super.afterFinish();
        if (getActivity() != null && SdkProvider.get().getConfig().isLandscape() && !transparent) {
            getActivity().overridePendingTransition(Res.anim("m4399_ope_dialog_slide_in_bottom"),
                    Res.anim("m4399_ope_dialog_slide_out_bottom"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The transition is set before super.onCreate so the slide from the bottom applies to this
        // opening; only landscape, non-transparent panels animate, matching afterFinish.
        if (getActivity() != null && SdkProvider.get().getConfig().isLandscape() && !transparent) {
            getActivity().overridePendingTransition(Res.anim("m4399_ope_dialog_slide_in_bottom"),
                    Res.anim("m4399_ope_dialog_slide_out_bottom"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregister only when both the receiver and the activity exist, and clear the field so a
        // second call does nothing.
        if (closeReceiver != null
                && getActivity() != null) {
            getActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alWebView.addJsInterface(new AccountActionJsInterface(), "accountAction");
        prepare(getActivity());
        if (getActivity() != null) {
            registerReceiver(getActivity());
        }

        // The outer parent surrounds the panel, so a click on it counts as a tap outside the
        // content.
        RelativeLayout parent = findView(Res.id("m4399_ope_id_rl_parent"));
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOnOutsideClick();
            }
        });
        HtmlDialogHelper.setupCornerLayout(getActivity(), parent, transparent);
    }

    @Override
    protected boolean isTransparent() {
        return transparent;
    }

    @Keep
    public static class AccountActionJsInterface {
        @JavascriptInterface
        public void kickOut(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String toast = jsonObject.optString("toast");
                // Uses the SDK's current activity because the class is static and holds no
                // fragment reference; a missing toast key gives an empty string, and malformed
                // JSON is only logged.
                AccountHelper.kickOut(SdkProvider.get().getActivity(), 606, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
