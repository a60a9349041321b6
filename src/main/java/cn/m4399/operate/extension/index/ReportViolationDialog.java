package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.m4399.operate.JsonModel;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.component.CustomerService;
import cn.m4399.operate.provider.SdkRuntime;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.toolkit.Callback;
import cn.m4399.operate.toolkit.Res;
import cn.m4399.operate.toolkit.Result;
import cn.m4399.operate.toolkit.ui.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends BaseWebDialog {
    private final Map<String, String> params;
    private final String title;
    private String enterUrl;
    private JSONObject config;

    public ReportViolationDialog(@NonNull Activity activity, Map<String, String> params,
                                 String title, String url) {
        super(activity, false, url, 0);
        this.params = params;
        this.title = title;
    }

    @JavascriptInterface
    @Keep
    public String arg() {
        try {
            String key = SdkRuntime.get().user().state;
            JSONStringer json = new JSONStringer().object().key("game_key")
                    .value(SdkCore.get().config().gameKey())
                    .key("state")
                    .value(key);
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
        alWebView.addJsInterface(this, "reportViolationNatives");
        alWebView.addJsInterface(this, "CommitComplaintsSuccess");
        fetchCustomerConfig();
        new NavBar(findViewById(Res.id("m4399_ope_id_ll_container")))
                .onBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .title(title)
                .tools(Res.layout("m4399_ope_extension_nav_tools_iv_text"), new NavBar.Tool(Res.id("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SdkRuntime.get().serverConfig().customerService.enabled) {
                                    new CustomerService().open(getOwnerActivity(), enterUrl, config);
                                }
                            }
                        }),
                        new NavBar.Tool(Res.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backToGame();
                            }
                        }));
        setViewVisible(Res.id("m4399_ope_id_iv_service"), false);
    }

    private void fetchCustomerConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkRuntime.get().device());
        params.put("func", "customer");
        params.put("state", SdkRuntime.get().user().state);
        HttpRequest.create()
                .url("https://m.openapi.example/openapiv2/conf.html")
                .params(params)
                .enqueue(JsonModel.class, new Callback<JsonModel>() {
                    @Override
                    public void onFinished(Result<JsonModel> response) {
                        if (response.isSuccess() && response.code() == 200) {
                            JSONObject customer = response.data().json().optJSONObject("customer");
                            if (customer != null) {
                                ReportViolationDialog.this.setViewVisible(Res.id("m4399_ope_id_iv_service"), true);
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
        DialogWindowHelper.setupStatusBar(getWindow());
    }
}
