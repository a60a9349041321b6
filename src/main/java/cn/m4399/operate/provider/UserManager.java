/*
 * Holds the signed-in user model, restores it at login, saves it and broadcasts changes to
 * observers. login loads the stored model, falls back to the "device" preferences when that model
 * has no state, and hands it to AccountHelper. setUser and logout call setChanged and
 * notifyObservers, so observers such as the recharge data manager see the new model. refreshUser
 * re-fetches the profile from the server and saves it without notifying anyone. refreshToken sends
 * a refresh token plus a device string built from the given state.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.m4399.operate.ModelStore;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.RefreshResult;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

class UserManager extends Observable {
    // 记录更新时间
    long updateTime;
    // 用户数据
    UserModel user;

    // 从设备存储里面恢复
    private void restore() {
        // Every key has a default, so a missing entry becomes an empty string, false, 0 or -1
        // (phone_bound), never null.
        SharedPreferences db = Prefs.of("device");

        user.state = db.getString("state", "");
        user.code = db.getString("code", "");

        user.name = db.getString("USER_NAME", "");
        user.nick = db.getString("NICK", "");
        user.uid = db.getString("UID", "");
        user.phone = db.getString("bindedphone", "");

        user.server = db.getString("SERVER_SERIAL", "");
        user.avatar = "";
        user.accessToken = db.getString("access_token", "");
        user.accountType = db.getString("account_type", "");
        user.greeting = "";

        user.idChecked = Boolean.parseBoolean(db.getString("id_checked", "false"));
        user.idCheckedReal = Boolean.parseBoolean(db.getString("id_checked_real", "false"));
        // parseInt throws on non-numeric stored text; login catches it, so fields assigned before
        // the failing line keep their restored values.
        user.idCardState = Integer.parseInt(db.getString("idcard_state", "0"));
        user.phoneBound = Integer.parseInt(db.getString("phone_bound", "-1"));
        user.idCardEditable = Boolean.parseBoolean(db.getString("idcard_editable", "false"));
    }

    /**
     * 获取登录用户信息
     *
     * @param callback 异步回调。
     */
    private void fetchUserInfo(Callback<UserModel> callback) {
        SdkProvider provider = SdkProvider.get();
        // Device and state are read from SdkProvider when the request is built, not from this
        // object's user field.
        HttpRequest.get()
                .url("https://api.sdk.example/openapiv2/oauth.html")
                .param("device", provider.device())
                .param("state", provider.user().state)
                .send(UserModel.class, callback);
    }

    /**
     * 在平台上登录
     *
     * @param activity Activity。
     * @param callback 异步回调。
     */
    void login(Activity activity, Callback<UserModel> callback) {
        // 尝试从存储中恢复
        user = ModelStore.load(UserModel.class);
        // The legacy preferences are read only when the loaded model has an empty state; restore
        // writes into that same object.
        if (TextUtils.isEmpty(user.state)) {
            try {
                restore();
            } catch (Exception e) {
                // Any failure is only printed, and login still goes ahead with whatever was
                // restored.
                e.printStackTrace();
            }
        }

        // The constant 1 is passed through unchanged to AccountHelper.
        AccountHelper.loginWithUser(activity, user, 1, callback);
    }

    // 用户变化，保存并发出通知
    void setUser(UserModel user) {
        this.user = user;
        // 保存到文件
        ModelStore.save(user);
        // 发出更新通知
        setChanged();
        // notifyObservers does nothing unless setChanged was called first; observers get the new
        // model and can rebind to its uid.
        notifyObservers(user);

        // The timestamp is written after observers run, so during notification it still holds the
        // previous update time.
        updateTime = System.currentTimeMillis();
    }

    /**
     * 刷新登录令牌
     * @param token 登录令牌
     * @param state 用于生成设备信息
     * @param callback 请求回调
     */
    void refreshToken(String token, String state, Callback<RefreshResult> callback) {
        Map<String, String> options = new HashMap<>();
        options.put("refresh_token", token);
        // The device string comes from the state argument, not from the current user's state.
        options.put("device", SdkProvider.get().buildDevice(state));
        // 获取当前设备的登录类型，默认为平台账号
        options.put("source", Prefs.getString("key_login_type", "platform"));

        HttpRequest.get()
                .url("https://api.sdk.example/openapiv2/oauth-getinfobyrefresh.html")
                .params(options)
                .send(RefreshResult.class, callback);
    }

    void logout() {
        // 清除登录数据缓存
        user.clear();

        // 重置旧的用户数据
        user = new UserModel();
        // 更新数据绑定
        setChanged();
        // Observers receive an empty model; the recharge data manager treats an empty uid as a
        // logout.
        notifyObservers(user);
    }

    /**
     * 刷新用户信息。
     *
     * @param callback 异步回调。
     */
    public void refreshUser(final Callback<UserModel> callback) {
        // 未登录，须调用 SDK 登录接口后使用
        if (!user.isValid()) {
            // Fails at once with USER_INVALID and sends no request.
            callback.onResult(new Result<>(Result.USER_INVALID));
            return;
        }

        final Callback<UserModel> notify = new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                // On success the model is replaced and saved but observers are not notified and
                // updateTime is not changed; the caller's callback runs on success and failure
                // alike.
                if (result.isSuccess()) {
                    // 设置新的用户数据，这里并不发出通知
                    user = result.data();
                    // 保存到文件
                    ModelStore.save(user);
                }
                // 返回结果
                callback.onResult(result);
            }
        };

        // 获取用户信息
        fetchUserInfo(notify);
    }
}
