package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** An answer that succeeds on HTTP 200, unless it carries another code. */
public class LogoutResult implements ResponseModel {

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200 && (!json.has("code") || json.optInt("code") == 200);
    }

    @Override
    public void parse(JSONObject json) {
    }
}
