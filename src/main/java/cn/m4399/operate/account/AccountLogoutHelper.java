package cn.m4399.operate.account;

import cn.m4399.operate.LogoutResult;
import cn.m4399.operate.Guest;
import cn.m4399.operate.Tracker;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.VoidResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Server logout requests here are fire-and-forget: their responses are ignored.
 */
class AccountLogoutHelper {
    private static void postOauthOut(UserModel user) {
        Map<String, String> params = new HashMap<>();
        // The device id is derived for the user's uid, not the current device.
        params.put("device", SdkProvider.get().deviceIdFor(user.uid));
        params.put("state", user.state);
        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/oauth-out.html")
                .params(params)
                .send(VoidResponse.class, new Callback<VoidResponse>() {
                    @Override
                    public void onResult(Result<VoidResponse> res) {
                    }
                });
    }

    /**
     * Notifies the server for a valid user and clears the user cache.
     *
     * @param user    Logout user.
     * @param isForce Whether the local cache is cleared too
     */
    static void logoutUser(UserModel user, boolean isForce) {
        // Only a valid user is reported to the server. The user info cache is always cleared, and
        // the local cache only when isForce is set.
        if (user.isValid()) {
            postOauthOut(user);
        }

        // clear user info cache
        SdkProvider.get().userCache().clear();
        if (isForce) {
            LocalCache.clear();
        }
    }

    /**
     * Logs out the current user: clears the user info cache,
     * posts the logout to the server, resets the user states
     * and notifies the logout callback.
     *
     * @param isForce   passed on to the logout callback.
     */
    static void logout(boolean isForce) {
        // The server is notified only for a valid current user.
        UserModel user = SdkProvider.get().user();
        // clear user infomation cache
        SdkProvider.get().userCache().clear();
        if (user.isValid()) {
            Map<String, String> params = new HashMap<>();
            params.put("device", SdkProvider.get().device());
            params.put("state", user.state);

            HttpRequest.get()
                    .url("https://m.sdk-api.example/openapiv2/oauth-out.html")
                    .params(params)
                    .send(LogoutResult.class, new Callback<LogoutResult>() {
                        @Override
                        public void onResult(Result<LogoutResult> res) {
                        }
                    });
        }

        // The local cache is cleared whatever isForce is; isForce only reaches the logout
        // callback.
        LocalCache.clear();

        // Reset the user states.
        Tracker.recordLogin(false, new Guest());
        SdkProvider.get().accountStore().clear();
        SdkProvider.get().callbacks().onUserAccountLogout(isForce);
        LogoutNavigator.toLogin(SdkProvider.get().context());
    }
}
