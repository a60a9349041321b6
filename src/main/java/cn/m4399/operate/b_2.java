package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

/**
 * The platform SDK as the game calls it: c() the instance, i(config) the game's settings, e(...)
 * init, f() logged in, b() the user, g(...) login, j(...) quit.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private cn.m4399.operate.c_2 config;

    /** The game's callbacks for init, account switch and logout. */
    public interface a_2 {
        void onInitFinished(boolean isSuccess, i user);

        void onSwitchUserAccountFinished(boolean isSuccess, i user);

        void onUserAccountLogout(boolean isSuccess);
    }

    /** The game's login callback. */
    public interface b_3 {
        void onLoginFinished(boolean isSuccess, int statusCode, i user);
    }

    /** The game's quit callback. */
    public interface c_2 {
        void onQuitGame(boolean isShowSDKExitUI);
    }

    public static b_2 c() {
        return INSTANCE;
    }

    public void i(cn.m4399.operate.c_2 config) {
        this.config = config;
    }

    /** Starts the SDK: server config, then the stored user; the listener stays as the game's callbacks. */
    public void e(Activity activity, final a_2 listener) {
        SdkProvider.get().init(activity, config, listener, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                listener.onInitFinished(result.isSuccess(), b());
            }
        });
    }

    public boolean f() {
        return SdkProvider.get().user().isValid();
    }

    /** The logged-in user, or a guest. */
    public i b() {
        UserModel user = SdkProvider.get().user();
        return user.isValid() ? user.toUser() : new Guest();
    }

    /** The login flow; the listener gets its result. */
    public void g(Activity activity, final b_3 listener) {
        AccountHelper.login(activity, 1, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                listener.onLoginFinished(result.isSuccess(), result.code(), b());
            }
        });
    }

    /** The quit flow: the SDK's exit screen; the listener hears whether the player chose to quit. */
    public void j(Activity activity, final c_2 listener) {
        new AlertDialog.Builder(activity)
                .setMessage(Res.string("m4399_ope_quit_message"))
                .setPositiveButton(Res.string("m4399_ope_quit_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(true);
                    }
                })
                .setNegativeButton(Res.string("m4399_ope_quit_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(false);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
