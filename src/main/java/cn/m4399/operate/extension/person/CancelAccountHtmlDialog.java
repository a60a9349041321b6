package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

/** The cancel-account page over the account settings. */
class CancelAccountHtmlDialog extends ViceWebDialog {

    CancelAccountHtmlDialog(Activity owner, Dialog parent, String url, boolean fullScreen) {
        super(owner, parent, url, fullScreen);
    }
}
