package cn.m4399.operate.account.quick.oauth.model;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** A committed quick-auth account: the login link for it, and the link for another account. */
public class OauthData implements ResponseModel {

    public String url;
    public String altUrl;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        url = result.optString("url");
        altUrl = result.optString("alt_url");
    }
}
