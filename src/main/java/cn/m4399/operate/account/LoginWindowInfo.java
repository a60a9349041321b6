package cn.m4399.operate.account;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The label the server gives for the login window. */
class LoginWindowInfo implements ResponseModel {

    JSONObject label;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        label = json.optJSONObject("result");
    }
}
