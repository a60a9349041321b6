package cn.m4399.operate.common;

import android.content.Context;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.provider.SdkProvider;

public class Launcher {

    /** Starts a new login on the game's activity. */
    public static void startLogin(Context context) {
        AccountHelper.login(SdkProvider.get().getActivity(), 1, null);
    }
}
