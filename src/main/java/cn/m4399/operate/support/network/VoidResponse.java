package cn.m4399.operate.support.network;

import org.json.JSONObject;

/** An answer whose content is not read: any HTTP 200 is a success. */
public class VoidResponse implements ResponseModel {

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
