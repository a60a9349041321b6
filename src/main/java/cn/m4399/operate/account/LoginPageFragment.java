package cn.m4399.operate.account;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.component.BaseFragment;
import cn.m4399.operate.provider.UserModel;

/**
 * A page that ends a login (the web login page, the game-box relay): it hands the login manager
 * its answer and closes; a page closed without an answer cancels the login.
 */
abstract class LoginPageFragment extends BaseFragment {

    private boolean answered;

    /** Completes the login with the oauth answer of the state the page ended on. */
    void finish(String state) {
        answered = true;
        UserModel user = new UserModel();
        user.state = state;
        new OauthRequester().requestOauth(user, new Callback<OauthInfo>() {
            @Override
            public void onResult(Result<OauthInfo> result) {
                finish(result);
            }
        });
    }

    void finish(Result<OauthInfo> result) {
        answered = true;
        AccountLoginManager.getInstance().handleAuthResult(result);
        close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!answered && getActivity() != null && getActivity().isFinishing()) {
            answered = true;
            AccountLoginManager.getInstance().handleAuthResult(new Result<OauthInfo>(Result.CODE_CANCELLED, false, "cancelled"));
        }
    }
}
