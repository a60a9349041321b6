package cn.m4399.operate.common;

import android.content.Context;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.provider.SdkProvider;

public class Launcher {

    /** Starts the pending login again on the game's activity. */
    public static void startLogin(Context context) {
        AccountHelper.restartLogin(SdkProvider.get().getActivity());
    }
}
