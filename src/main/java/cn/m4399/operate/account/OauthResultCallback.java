/*
 * Handles the account commit of the quick flow. On success it shows the two returned links through
 * the worker; otherwise it treats the commit as a failed authorization with code 26. The loading
 * dialog is dismissed either way.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.account.quick.oauth.model.OauthData;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;

class OauthResultCallback implements Callback<OauthData> {

    final AuthCheckCallback owner;

    OauthResultCallback(AuthCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result<OauthData> r) {
        if (r.isSuccess()) {
            OauthData data = r.data();

            owner.worker.showLinks(owner.activity,
                    owner.createLinkListener(data.url), owner.createLinkListener(data.altUrl));
        } else {
            owner.manager.handleAuthResult(new Result<OauthInfo>(26,
                    false, r.message()));
        }
        owner.manager.dismissDialog(owner.activity, owner.dialog);
    }
}
