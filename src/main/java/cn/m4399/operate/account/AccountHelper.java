package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.provider.UserModel;

import sdk.support.common.util.ThreadUtils;

/** The account package's door: login, stored-user login, switch, logout, kick-out and auth errors. */
public class AccountHelper {

    public static void login(Activity activity, int loginMode, Callback<UserModel> callback) {
        AccountLoginManager.getInstance().login(activity, loginMode, callback);
    }

    public static void loginWithUser(Activity activity, UserModel user, int loginMode, Callback<UserModel> callback) {
        AccountLoginManager.getInstance().loginWithUser(activity, user, loginMode, callback);
    }

    /** Starts the login again for the login that is waiting for its result. */
    public static void restartLogin(Activity activity) {
        AccountLoginManager.getInstance().restartLogin(activity);
    }

    /** Runs on the main thread, whatever thread calls it. */
    public static void switchAccount(final Activity activity, final int loginMode, final Callback<UserModel> callback) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AccountLoginManager.getInstance().switchAccount(activity, loginMode, callback);
            }
        });
    }

    public static void logout(boolean isForce) {
        AccountLogoutHelper.logout(isForce);
    }

    /**
     * The server no longer takes the user's session: the reason is shown and the user logged out,
     * on the main thread.
     */
    public static void kickOut(Activity activity, int code, final String toast) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(toast);
                AccountLogoutHelper.logout(true);
            }
        });
    }

    /** Codes 606 to 609 say the user's session is gone, which kicks the user out. */
    public static void handleAuthError(Context context, int code, String message) {
        if (code >= 606 && code <= 609) {
            kickOut(context instanceof Activity ? (Activity) context : null, code, message);
        }
    }
}
