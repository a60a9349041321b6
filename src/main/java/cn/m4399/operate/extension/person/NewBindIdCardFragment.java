/*
 * Opens the ID-card web page in OperateActivity and reports when it closes. open keeps the
 * callback in a static field, and the fragment's onDestroy hands it over once.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.ui.FragmentLauncher;
import cn.m4399.operate.component.BaseWebFragment;
import cn.m4399.operate.component.OperateActivity;

/** The ID-card page, in the SDK's host activity; the callback of open hears when it closes. */
public class NewBindIdCardFragment extends BaseWebFragment {

    /**
     * Only one callback is held; opening again before a close replaces the earlier one, which then
     * never runs.
     */
    private static Callback<Void> pending;

    public static void open(Activity activity, String title, String url, Callback<Void> callback) {
        pending = callback;
        FragmentLauncher.of(activity, OperateActivity.class).to(NewBindIdCardFragment.class).title(title).url(url).start();
    }

    @Override
    protected int layoutId() {
        return Res.layout("m4399_ope_uc_general_html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pending != null) {
            Callback<Void> callback = pending;
            // The field is cleared before the call, so a second destroy doesn't report again.
            pending = null;
            callback.onResult(Result.SUCCESS);
        }
    }
}
