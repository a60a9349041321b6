/*
 * Process-wide entry point for recharge, holding the data manager and the state of the current
 * payment. The recharge screen calls cancelIfPending when it closes, which builds a cancelled
 * result and reports it through notifyPayResult. notifyPayResult reports only while a payment is
 * pending and clears the pay callback, so a result goes to a callback at most once.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.Payment;
import cn.m4399.operate.common.Logger;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.recharge.order.pending.PendingOrder;
import cn.m4399.operate.recharge.result.PayResult;

/**
 * 充值管理类模块。
 */
public class RechargeManager {
    private static final RechargeManager instance = new RechargeManager();

    private final RechargeDataManager dataManager = new RechargeDataManager();

    private final StatusTracker statusTracker = new StatusTracker();
    private boolean pending;
    private SdkProvider.PayCallback payCallback;
    private PayResult notice;
    private Payment payment;

    private RechargeManager() {
        // Empty.
    }

    public static RechargeManager getInstance() {
        return instance;
    }

    public PayConfig getConfig() {
        return dataManager.config;
    }

    public void cancelIfPending() {
        // Example: with pending true, a PayResult(1) with the cancelled text is reported, pending
        // becomes false, and the notice is cleared so a later call does nothing.
        if (pending) {
            // 充值取消
            notice = new PayResult(1)
                    .withDetail(Res.string("m4399_pay_status_cancelled_details"));
            // 通知充值结果
            notifyPayResult();
            // 充值请求清理
            pending = false;
            notice = null;
        }
    }

    public PendingOrder getPayOrder() {
        // Reads the order under the data manager's own lock.
        synchronized (dataManager) {
            return dataManager.order;
        }
    }

    public void reloadConfig() {
        dataManager.refreshConfig();
    }

    /**
     * 通知充值结果。
     */
    public synchronized void notifyPayResult() {
        Logger.log("*****************>>>>>: %s, %s, %s, %s", pending, payment, notice, payCallback == null);
        if (pending) {
            // 充值结果回调
            if (payCallback != null) {
                // While pending and a callback is set, notice must be non-null here; the callback
                // is then dropped so a second call reports nothing.
                payCallback.onPayResult(notice.isSuccess(), notice.code, notice.extra);
                payCallback = null;
            }

            pending = false;
        }
    }
}
