package cn.m4399.operate.extension.person;

import cn.m4399.operate.account.OauthState;
import cn.m4399.operate.common.ResultCallback;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class OauthApi {
    /**
     * Sends the device id and current auth state. The parsed OauthState goes to the caller
     * unchecked, and callers decide validity.
     */
    public static void requestAuthState(ResultCallback<OauthState> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("device", SdkProvider.getInstance().getDeviceId());
        parameters.put("state", SdkProvider.getInstance().getAuthInfo().state);

        HttpRequest.create().url("https://api.platform.example/openapiv2/oauth.html")
                .params(parameters)
                .fetch(OauthState.class, callback);
    }
}
