package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The pay config the server gives for this game (conf.html, func "pay"), with the notify answer merged in. */
public class PayConfig implements ResponseModel {

    public String gameUnion;
    /** How pending orders of a user are kept. */
    public JSONObject orderOption;
    public String notifyUrl;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        gameUnion = result.optString("game_union");
        orderOption = result.optJSONObject("order_option");
    }

    public void merge(PayNotifyResult notify) {
        notifyUrl = notify.notifyUrl;
    }
}
