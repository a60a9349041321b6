package cn.m4399.operate.common;

import android.content.Intent;

import cn.m4399.operate.provider.SdkProvider;

public class IntentUtils {

    /** True when an installed activity takes the intent. */
    public static boolean isResolvable(Intent intent) {
        return SdkProvider.get().context().getPackageManager().resolveActivity(intent, 0) != null;
    }
}
