package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.GameBoxPrompt;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.RefreshResult;
import cn.m4399.operate.b_2;
import cn.m4399.operate.c_2;
import cn.m4399.operate.comment.CommentManager;
import cn.m4399.operate.extension.index.FloatBall;
import cn.m4399.operate.common.AppUtils;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.DeviceInfo;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.network.HttpRequest;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Observer;
import java.util.UUID;

/**
 * The SDK's runtime: the game's config and callbacks, the server's config, the user (held by
 * UserManager with its observers), the device, the game's activity and the account stores.
 */
public class SdkProvider {

    private static final SdkProvider INSTANCE = new SdkProvider();

    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private c_2 config;
    private b_2.a_2 callbacks;
    private ServerConfig serverConfig = new ServerConfig();
    private final UserManager users = new UserManager();
    private final AccountStore accountStore = new AccountStore();
    private final Session session = new Session();
    public final CommentManager commentManager = new CommentManager();
    private final FloatBall floatBall = new FloatBall();

    /** The game's callback for a payment's result. */
    public interface PayCallback {
        void onPayResult(boolean success, int code, String message);
    }

    /** What userCache() gives: the user info kept in the older device store. */
    public interface UserCache {
        void clear();
    }

    public static SdkProvider get() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "2.5.0";
    }

    /**
     * Starts the SDK for the game: keeps its activity, config and callbacks, fetches the server's
     * config (and with it the pay config), then logs the stored user in (a stored user that fails is logged out). The callback
     * gets whether the SDK could start, with the user (empty when none is logged in).
     */
    public void init(final Activity activity, c_2 config, b_2.a_2 callbacks, final Callback<UserModel> callback) {
        this.context = activity.getApplicationContext();
        this.activity = new WeakReference<>(activity);
        this.config = config;
        this.callbacks = callbacks;
        users.user = new UserModel();
        addUserObserver(floatBall);
        HttpRequest.get()
                .url("https://api.sdk.example/openapiv2/conf.html")
                .param("device", device())
                .param("func", "sdk")
                .send(ServerConfig.class, new Callback<ServerConfig>() {
                    @Override
                    public void onResult(final Result<ServerConfig> config) {
                        if (!config.isSuccess()) {
                            callback.onResult(new Result<>(config, new UserModel()));
                            return;
                        }
                        serverConfig = config.data();
                        RechargeManager.getInstance().reloadConfig();
                        users.login(activity, new Callback<UserModel>() {
                            @Override
                            public void onResult(Result<UserModel> login) {
                                if (!login.isSuccess() || login.data() == null || !login.data().isValid()) {
                                    users.logout();
                                }
                                callback.onResult(new Result<>(config, user()));
                            }
                        });
                    }
                });
    }

    public Context context() {
        return context;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public c_2 getConfig() {
        return config;
    }

    public ServerConfig serverConfig() {
        return serverConfig;
    }

    /** The game's callbacks. */
    public b_2.a_2 callbacks() {
        return callbacks;
    }

    /** The ball over the game that opens the user centre. */
    public FloatBall floatBall() {
        return floatBall;
    }

    /** Asks the player to update the game-box app, on the main thread. */
    public void promptGameBoxUpgrade(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameBoxPrompt.show(activity, Res.getString(Res.string("m4399_ope_game_box_upgrade")), true);
            }
        });
    }

    public UserModel user() {
        return users.user;
    }

    /** Sets the logged-in user: it is saved and the observers are told. */
    public void saveUser(UserModel user) {
        users.setUser(user);
    }

    void logoutUser() {
        users.logout();
    }

    public void refreshToken(String token, String state, Callback<RefreshResult> callback) {
        users.refreshToken(token, state, callback);
    }

    public void refreshUser(Callback<UserModel> callback) {
        users.refreshUser(callback);
    }

    public void addUserObserver(Observer observer) {
        users.addObserver(observer);
    }

    public void removeUserObserver(Observer observer) {
        users.deleteObserver(observer);
    }

    public UserCache userCache() {
        return new UserCache() {
            @Override
            public void clear() {
                Prefs.of("device").edit().clear().apply();
            }
        };
    }

    public AccountStore accountStore() {
        return accountStore;
    }

    public Session session() {
        return session;
    }

    /** This install's id, made once. */
    public synchronized String udid() {
        String udid = Prefs.getString("udid", "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            Prefs.putString("udid", udid);
        }
        return udid;
    }

    /** The device string the server takes, for the current user. */
    public String device() {
        return buildDevice(user() == null ? "" : user().state);
    }

    /** The device string for a user's state. */
    public String buildDevice(String state) {
        return device("STATE", state);
    }

    /** The device string for a user's uid. */
    public String deviceIdFor(String uid) {
        return device("UID", uid);
    }

    private String device(String userKey, String userValue) {
        try {
            return new JSONObject()
                    .put("DEVICE_IDENTIFIER", udid())
                    .put("DEVICE_MODEL", DeviceInfo.model)
                    .put("SYSTEM_VERSION", DeviceInfo.osVersion)
                    .put("PLATFORM_TYPE", "Android")
                    .put("SDK_VERSION", getVersion())
                    .put("GAME_KEY", config == null ? "" : config.getKey())
                    .put("GAME_VERSION", AppUtils.versionName())
                    .put(userKey, userValue)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
