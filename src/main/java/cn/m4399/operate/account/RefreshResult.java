package cn.m4399.operate.account;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The server's answer to a token refresh: the user with a new access token. */
public class RefreshResult implements ResponseModel {

    final UserModel user = new UserModel();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return user.isSuccess(code, json);
    }

    @Override
    public void parse(JSONObject json) {
        user.parse(json);
    }
}
