package cn.m4399.operate.account;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The server's word on the current auth state: whether it is still logged in. */
public class OauthState implements ResponseModel {

    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        valid = json.optJSONObject("result").optBoolean("logged_in");
    }
}
