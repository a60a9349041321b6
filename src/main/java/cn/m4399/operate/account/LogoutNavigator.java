package cn.m4399.operate.account;

import android.content.Context;

import cn.m4399.operate.component.OperateActivity;

/** After a logout, closes the SDK's screens so the game's own login shows. */
class LogoutNavigator {

    static void toLogin(Context context) {
        OperateActivity.finishAll();
    }
}
