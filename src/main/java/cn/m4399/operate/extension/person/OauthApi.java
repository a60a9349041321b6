/*
 * Requests the current OAuth state for this device and user session, and delivers the parsed
 * OauthState to the caller's callback.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.account.OauthState;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class OauthApi {
    public static void requestAuthState(Callback<OauthState> callback) {
        // Both values are read from SdkProvider at call time, so each request carries the session
        // state of the user logged in at that moment.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("device", SdkProvider.get().device());
        parameters.put("state", SdkProvider.get().user().state);

        HttpRequest.get().url("https://api.platform.example/openapiv2/oauth.html")
                .params(parameters)
                .send(OauthState.class, callback);
    }
}
