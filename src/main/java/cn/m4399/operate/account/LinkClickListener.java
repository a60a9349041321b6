/*
 * When clicked, opens the web login at its URL and finishes the activity hosting the clicked view,
 * if the view belongs to one.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.view.View;

class LinkClickListener implements View.OnClickListener {
    final AuthCheckCallback owner;
    final String url;

    LinkClickListener(AuthCheckCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        owner.manager.openLoginWeb(owner.activity, url);
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
    }
}
