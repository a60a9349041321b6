package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;

/** The bind-phone page over the account settings; its callback hears when it closes. */
class BindPhoneDialog extends ViceWebDialog {

    private final Callback<Void> callback;

    BindPhoneDialog(Activity owner, Dialog parent, String url, Callback<Void> callback, boolean fullScreen) {
        super(owner, parent, url, fullScreen);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        callback.onResult(Result.SUCCESS);
    }
}
