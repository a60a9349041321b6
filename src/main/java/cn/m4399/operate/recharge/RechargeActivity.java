/*
 * Recharge screen that applies the SDK's configured orientation and, when it closes, cancels any
 * recharge still pending.
 */
package cn.m4399.operate.recharge;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.m4399.operate.core.ui.BaseActivity;
import cn.m4399.operate.provider.SdkProvider;

/**
 * 充值界面。
 */
public class RechargeActivity extends BaseActivity {
    /**
     * finish and onDestroy both call onClosed, so this flag limits cancelIfPending to one call per
     * activity instance.
     */
    private boolean handled;

    // 界面关闭时只取消一次未完成的充值
    private void onClosed() {
        if (!handled) {
            RechargeManager.getInstance().cancelIfPending();
            handled = true;
        }
    }

    @Override
    public void finish() {
        super.finish();

        onClosed();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(SdkProvider.get().getConfig().getOrientation());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        onClosed();
    }
}
