package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The pay server's answer to the config notify: where it sends pay notices. */
public class PayNotifyResult implements ResponseModel {

    String notifyUrl;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        notifyUrl = result == null ? "" : result.optString("notify_url");
    }
}
