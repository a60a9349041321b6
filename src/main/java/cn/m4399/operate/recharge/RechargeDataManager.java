/*
 * Loads the pay configuration and follows the current user for recharge. fetchConfig requests the
 * config; ConfigCallback then calls notifyServer, NotifyCallback merges the reply into that
 * config, and ConfigSaveCallback records the device string and calls init before reporting back.
 * init registers this object as a user observer and binds the current user if valid. update then
 * binds, clears or switches the user as models arrive. Binding or switching creates a new
 * PendingOrder and resets the balance, and starts an OrderPoller only when env is set.
 */
package cn.m4399.operate.recharge;

import android.text.TextUtils;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayEnv;
import cn.m4399.operate.PayNotifyResult;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.coupon.CouponRepository;
import cn.m4399.operate.recharge.order.pending.OrderPoller;
import cn.m4399.operate.recharge.order.pending.PendingOrder;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

class RechargeDataManager implements Observer {
    private PayEnv env;
    /**
     * Stays null until init; bindUser and switchUser read config.orderOption, so they rely on init
     * having run.
     */
    PayConfig config;

    private final CouponRepository coupons = new CouponRepository();
    private final BalanceHolder balance = new BalanceHolder();
    OrderPoller poller;
    private String userId;
    PendingOrder order;
    /**
     * Set only after both the config request and the server notify succeed.
     */
    String deviceInfo;

    public RechargeDataManager() {
    }

    /**
     * 向业务端发送信息备案
     */
    final void notifyServer(PayConfig config, Callback<PayConfig> callback) {
        // The reply is handled by NotifyCallback, which merges it into the config passed here.
        HttpRequest.get()
                .url("https://pay.sdk.example/sdk_pay_notify.php?ac=payconfig")
                .param("game_union", config.gameUnion)
                .param("sdk_version", SdkProvider.getVersion())
                .send(PayNotifyResult.class, new NotifyCallback(config, callback));
    }

    final void init(Result<PayConfig> result) {
        config = result.data();

        // Register concerned events.
        SdkProvider.get().addUserObserver(this);
        UserModel user = SdkProvider.get().user();
        // A user who is not yet valid is bound later through update.
        if (user.isValid()) {
            bindUser(user.uid);
        }
    }

    private void switchUser(String uid) {
        userId = uid;
        order = new PendingOrder(uid, config.orderOption);

        // 重启拉单间隔任务
        if (env != null) {
            // The old poller is stopped before its replacement starts, so one poller watches the
            // new user.
            if (poller != null) {
                poller.stop();
            }

            // Monitor any pending orders.
            poller = new OrderPoller(env);
            poller.start();
        }

        // Resetting the balance drops the previous user's cached amount.
        balance.reset();
    }

    private void clearUser() {
        userId = null;
        order = null;

        if (poller != null) {
            poller.stop();
            poller = null;
        }

        balance.reset();
    }

    void fetchConfig(Callback<PayConfig> callback) {
        Map<String, String> options = new HashMap<>();
        // This local shadows the field; it travels in ConfigCallback and is copied to the field
        // only on full success.
        String deviceInfo = SdkProvider.get().device();
        options.put("device", deviceInfo);
        options.put("func", "pay");

        HttpRequest.get()
                .url("https://api.sdk.example/openapiv2/conf.html")
                .params(options)
                .send(PayConfig.class, new ConfigCallback(this, deviceInfo, callback));
    }

    void bindUser(String uid) {
        // Then bind platform user.
        userId = uid;
        order = new PendingOrder(uid, config.orderOption);

        if (env != null) {
            // Monitor any pending orders.
            poller = new OrderPoller(env);
            poller.start();
        }

        // Clear fields related with user account.
        balance.reset();
    }

    void refreshConfig() {
        // The result is ignored here, but on success the callback chain still runs init and
        // replaces config.
        fetchConfig(new Callback<PayConfig>() {
            @Override
            public void onResult(Result<PayConfig> res) {

            }
        });
    }

    @Override
    public void update(Observable observable, Object o) {
        if (!(o instanceof UserModel)) {
            return;
        }

        UserModel user = (UserModel) o;
        // With nothing bound, any uid is bound; bound "a" with "" clears; bound "a" with "b"
        // switches; bound "a" with "a" does nothing.
        if (userId == null) {
            bindUser(user.uid);
        } else if (TextUtils.isEmpty(user.uid)) {
            clearUser();
        } else if (!TextUtils.equals(user.uid, userId)) {
            switchUser(user.uid);
        }
    }

    class NotifyCallback implements Callback<PayNotifyResult> {
        private final PayConfig config;
        private final Callback<PayConfig> next;

        NotifyCallback(PayConfig config, Callback<PayConfig> next) {
            this.config = config;
            this.next = next;
        }

        @Override
        public void onResult(Result<PayNotifyResult> result) {
            if (result.isSuccess()) {
                // The merge changes this config object in place, and that same object is passed on
                // as the success result.
                config.merge(result.data());
                next.onResult(new Result<>(Result.SUCCESS, config));
            } else {
                // The failure is wrapped as a PayConfig result and handed to the next callback.
                next.onResult(new Result<PayConfig>(result));
            }
        }
    }

    class ConfigCallback implements Callback<PayConfig> {

        private final RechargeDataManager manager;
        private final String device;
        private final Callback<PayConfig> callback;

        ConfigCallback(RechargeDataManager manager, String device, Callback<PayConfig> callback) {
            this.manager = manager;
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onResult(Result<PayConfig> result) {
            // 成功获取配置并保存
            if (result.isSuccess()) {
                // 向业务端发送信息备案
                manager.notifyServer(result.data(), new ConfigSaveCallback(this));
            } else {
                // 获取充值配置信息失败
                callback.onResult(result);
            }
        }

        class ConfigSaveCallback implements Callback<PayConfig> {

            private final ConfigCallback configCallback;

            ConfigSaveCallback(ConfigCallback configCallback) {
                this.configCallback = configCallback;
            }

            @Override
            public void onResult(Result<PayConfig> res) {
                // Only a successful notify stores the device string and runs init; the original
                // callback is called in both cases.
                if (res.isSuccess()) {
                    configCallback.manager.deviceInfo = configCallback.device;
                    configCallback.manager.init(res);
                }

                // 返回结果
                configCallback.callback.onResult(res);
            }
        }
    }
}
