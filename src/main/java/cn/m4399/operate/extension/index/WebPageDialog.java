package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.WebDialog;

/** A web page with its title, over the user centre. */
public class WebPageDialog extends WebDialog {

    public WebPageDialog(Activity activity, String title, String url) {
        super(activity, url, 0, new BaseDialog.Options().title(title).width(ViewGroup.LayoutParams.MATCH_PARENT).cancelable(true));
    }
}
