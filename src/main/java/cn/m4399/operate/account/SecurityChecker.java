package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.toolkit.Checks;

/** Checks that a stored-user login may go on: its activity must still be alive (else code 5, log in again). */
class SecurityChecker {

    static void verify(Activity activity, Callback<Void> callback) {
        callback.onResult(Checks.isActivityAlive(activity) ? Result.SUCCESS
                : new Result<Void>(5, false, "the activity is gone"));
    }
}
