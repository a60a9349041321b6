/*
 * Success depends only on the JSON code being 200, whatever the HTTP status. The answer carries
 * nothing to parse.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The answer to a collected click event. */
public class CollectResponse implements ResponseModel {

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
