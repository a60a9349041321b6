package cn.m4399.operate.provider;

import cn.m4399.operate.IdCardResult;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.support.network.HttpRequest;

/** The account's state beside the user: the ID-verification gate. */
public class AccountStore {

    private boolean verifyPending;

    public void setVerifyPending(boolean pending) {
        verifyPending = pending;
    }

    public boolean isVerifyPending() {
        return verifyPending;
    }

    /** A user whose ID is checked passes at once; for any other the server says. */
    public void verifyIdCard(UserModel user, Callback<IdCardResult> callback) {
        if (user.idChecked) {
            callback.onResult(new Result<>(Result.SUCCESS, new IdCardResult(true)));
            return;
        }
        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/oauth-idcard.html")
                .param("device", SdkProvider.get().device())
                .param("state", user.state)
                .send(IdCardResult.class, callback);
    }

    /** Resets the account: no verification pending, and no user. */
    public void clear() {
        verifyPending = false;
        SdkProvider.get().logoutUser();
    }
}
