package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The server's oauth answer: whether the state it was asked about is logged in, that user (its
 * fields stand beside the others), and the web login's main and backup URLs.
 */
class OauthInfo implements ResponseModel {

    final UserModel user = new UserModel();
    String mainUrl;
    String backupUrl;
    String refreshToken;
    private boolean loggedIn;

    boolean isLoggedIn() {
        return loggedIn;
    }

    /** The server knows the user but gave no access token: it must be fetched with the refresh token. */
    boolean needsLogin() {
        return TextUtils.isEmpty(user.accessToken);
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        loggedIn = result.optBoolean("logged_in");
        mainUrl = result.optString("login_url");
        backupUrl = result.optString("login_url_backup");
        refreshToken = result.optString("refresh_token");
        user.parseUser(result);
    }
}
