package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** An answer kept as its JSON; any HTTP 200 is a success. */
public class JsonModel implements ResponseModel {

    private JSONObject json;

    public JSONObject json() {
        return json;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }
}
