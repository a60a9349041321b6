package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The server's answer on whether a user's ID card is verified, with the ID-card page's url. */
public class IdCardResult implements ResponseModel {

    public boolean passed;
    public String url;

    public IdCardResult() {
    }

    public IdCardResult(boolean passed) {
        this.passed = passed;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        passed = result != null && result.optBoolean("id_checked");
        url = result == null ? "" : result.optString("url");
    }
}
