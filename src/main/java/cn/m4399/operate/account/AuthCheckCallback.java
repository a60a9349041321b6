/*
 * Receives the outcome of the quick authorization check. On success it asks the worker to commit
 * the account and passes the reply to OauthResultCallback; otherwise it falls back to the web
 * login through validateAndLogin. Its fields carry the manager, activity, dialog and OAuth info
 * those later callbacks need.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;

// Continues the quick authorization flow, or falls back to the web login.
class AuthCheckCallback implements Callback<Void> {
    final AuthWorker worker;
    final AccountLoginManager manager;
    final OauthRequester requester;
    final Activity activity;
    final Dialog dialog;
    final OauthInfo info;

    AuthCheckCallback(AccountLoginManager manager, AuthWorker worker,
                      Activity activity, Dialog dialog, OauthInfo info,
                      OauthRequester requester) {
        this.manager = manager;
        this.worker = worker;
        this.activity = activity;
        this.dialog = dialog;
        this.info = info;
        this.requester = requester;
    }

    /**
     * Each listener opens its own URL in the web login.
     */
    final View.OnClickListener createLinkListener(final String url) {
        return new LinkClickListener(this, url);
    }

    @Override
    public void onResult(Result<Void> r) {
        // Auth successfully.
        if (r.isSuccess()) {
            worker.commitAccount(new OauthResultCallback(this));
        } else {
            manager.validateAndLogin(activity, dialog, info.mainUrl, info.backupUrl, requester);
        }
    }
}
