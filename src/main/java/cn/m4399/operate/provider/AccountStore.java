package cn.m4399.operate.provider;

import cn.m4399.operate.IdCardResult;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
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

    /**
     * A user whose ID is checked passes at once; for any other the server says. When it says the ID
     * isn't passed, the ID-card page opens, and once it closes the server's next answer is the one
     * given.
     */
    public void verifyIdCard(final UserModel user, final Callback<IdCardResult> callback) {
        if (user.idChecked) {
            callback.onResult(new Result<>(Result.SUCCESS, new IdCardResult(true)));
            return;
        }
        requestIdCard(user, new Callback<IdCardResult>() {
            @Override
            public void onResult(Result<IdCardResult> r) {
                if (!r.isSuccess() || r.data().passed) {
                    callback.onResult(r);
                    return;
                }
                NewBindIdCardFragment.open(SdkProvider.get().getActivity(), Res.getString(Res.string("m4399_ope_id_card_title")),
                        r.data().url, new Callback<Void>() {
                            @Override
                            public void onResult(Result<Void> closed) {
                                requestIdCard(user, callback);
                            }
                        });
            }
        });
    }

    private void requestIdCard(UserModel user, Callback<IdCardResult> callback) {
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
