/*
 * Runs the carrier quick-login steps against one endpoint. Every request carries the step name,
 * the device, the carrier client id and the SIM's carrier code. execute sends the check step and
 * passes on only success or failure. commitAccount sends the commit step and parses the answer as
 * OauthData. showLinks lets the user pick one of two login links. The steps are separate calls, so
 * the caller decides their order.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m4399.operate.LogoutResult;
import cn.m4399.operate.account.quick.oauth.model.OauthData;
import cn.m4399.operate.account.verify.carrier.CarrierConfig;
import cn.m4399.operate.account.verify.carrier.CarrierInfo;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * Carrier quick auth: the SIM's carrier is checked with the server, the account it names is
 * committed, and the user picks the login link for it or another account's.
 */
class AuthWorker {

    private static final String URL = "https://m.sdk-api.example/openapiv2/oauth-quick.html";

    /**
     * A new GET for each step, so the device and carrier code are read when that step is sent.
     */
    private HttpRequest request(String step) {
        return HttpRequest.get().url(URL)
                .param("step", step)
                .param("device", SdkProvider.get().device())
                .param("client_id", CarrierConfig.instance().clientId())
                .param("carrier", CarrierInfo.code());
    }

    /** Fails at once on a device without a carrier. */
    void execute(final Callback<Void> callback) {
        // An empty carrier code means the device has no carrier. The callback gets CODE_FAILURE at
        // once, and nothing is sent.
        if (CarrierInfo.code().isEmpty()) {
            callback.onResult(new Result<Void>(Result.CODE_FAILURE, false, "no carrier"));
            return;
        }
        // LogoutResult accepts HTTP 200 unless the JSON holds a code other than 200. Its parse
        // keeps nothing, so the check yields only success or failure.
        request("check").send(LogoutResult.class, new Callback<LogoutResult>() {
            @Override
            public void onResult(Result<LogoutResult> result) {
                callback.onResult(new Result<Void>(result));
            }
        });
    }

    void commitAccount(Callback<OauthData> callback) {
        request("commit").send(OauthData.class, callback);
    }

    /** A dialog with the two links; a click closes it and follows the link. */
    void showLinks(Activity activity, View.OnClickListener link, View.OnClickListener altLink) {
        // The two link buttons are stacked vertically in a plain dialog, with no title or other
        // buttons.
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(linkButton(dialog, Res.string("m4399_ope_quick_login_link"), link));
        layout.addView(linkButton(dialog, Res.string("m4399_ope_quick_login_alt_link"), altLink));
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * text is a string resource id.
     */
    private static Button linkButton(final Dialog dialog, int text, final View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the link runs, so it doesn't stay open behind
                // whatever the link starts.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return button;
    }
}
