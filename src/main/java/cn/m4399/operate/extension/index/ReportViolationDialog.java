/*
 * Shows a full-width web dialog for filing a report, with a navigation bar for back, customer
 * service and returning to the game. The page reads its arguments through arg and reports
 * completion through onCommitSuccess, both exposed on this dialog object. initView starts an
 * asynchronous request for the customer-service config. The service icon stays hidden until that
 * response carries a customer object, which also fills enterUrl and config for the icon's click
 * handler.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.m4399.operate.JsonModel;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.NavigationBar;
import cn.m4399.operate.common.dialog.WebDialog;
import cn.m4399.operate.component.CustomerService;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends WebDialog {
    /**
     * Extra key-value pairs merged into the JSON that arg returns; when null, only the two fixed
     * keys are sent.
     */
    private final Map<String, String> params;
    private final String title;
    /**
     * Set only by a successful config response, so it stays null until then, as does config.
     */
    private String enterUrl;
    private JSONObject config;

    public ReportViolationDialog(@NonNull Activity activity, Map<String, String> params,
                                 String title, String url) {
        super(activity, url, 0, new BaseDialog.Options().width(ViewGroup.LayoutParams.MATCH_PARENT));
        this.params = params;
        this.title = title;
    }

    @JavascriptInterface
    @Keep
    public String arg() {
        // Writes game_key and state first, then one entry per params key. For example, params
        // {"uid":"7"} yields an object with game_key, state and uid. Any JSON error returns an
        // empty string to the page.
        try {
            String state = SdkProvider.get().user().state;
            JSONStringer json = new JSONStringer().object().key("game_key")
                    .value(SdkProvider.get().getConfig().getKey())
                    .key("state")
                    .value(state);
            if (params != null) {
                for (String name : params.keySet()) {
                    json.key(name).value(params.get(name));
                }
            }
            json.endObject();
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The same object is registered under two names, so the page can reach both arg and
        // onCommitSuccess through either one.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");
        fetchCustomerConfig();
        new NavigationBar(findViewById(Res.id("m4399_ope_id_ll_container")))
                .setOnBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setTitle(title)
                .tools(Res.layout("m4399_ope_extension_nav_tools_iv_text"), new NavigationBar.Tool(Res.id("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Even with the icon visible, the click does nothing unless
                                // customer service is enabled in the server config.
                                if (SdkProvider.get().serverConfig().customerService.enabled) {
                                    new CustomerService().open(getOwnerActivity(), enterUrl, config);
                                }
                            }
                        }),
                        new NavigationBar.Tool(Res.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backToGame();
                            }
                        }));
        // The icon starts hidden; the callback in fetchCustomerConfig shows it once a customer
        // object arrives.
        setViewVisible(Res.id("m4399_ope_id_iv_service"), false);
    }

    private void fetchCustomerConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkProvider.get().device());
        params.put("func", "customer");
        params.put("state", SdkProvider.get().user().state);
        HttpRequest.get()
                .url("https://m.openapi.example/openapiv2/conf.html")
                .params(params)
                .send(JsonModel.class, new Callback<JsonModel>() {
                    @Override
                    public void onResult(Result<JsonModel> response) {
                        // Requires both a successful result and a 200 code; anything else leaves
                        // the icon hidden and both fields null.
                        if (response.isSuccess() && response.code() == 200) {
                            JSONObject customer = response.data().json().optJSONObject("customer");
                            if (customer != null) {
                                ReportViolationDialog.this.setViewVisible(Res.id("m4399_ope_id_iv_service"), true);
                                // A missing enter_url gives an empty string, while a missing
                                // config object leaves config null.
                                enterUrl = customer.optString("enter_url");
                                config = customer.optJSONObject("config");
                            }
                        }
                    }
                });
    }

    @JavascriptInterface
    @Keep
    public void onCommitSuccess() {
        backToGame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styles the status bar of the dialog's window once the base dialog has been created.
        DialogWindowHelper.setupStatusBar(getWindow());
    }
}
