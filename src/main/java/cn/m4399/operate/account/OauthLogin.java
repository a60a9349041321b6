package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

/** Completes an oauth login whose user has no access token yet, with the refresh token. */
class OauthLogin {

    void login(Activity activity, OauthInfo info, final Callback<UserModel> callback) {
        SdkProvider.get().refreshToken(info.refreshToken, info.user.state, new Callback<RefreshResult>() {
            @Override
            public void onResult(Result<RefreshResult> result) {
                callback.onResult(new Result<>(result, result.isSuccess() ? result.data().user : null));
            }
        });
    }
}
