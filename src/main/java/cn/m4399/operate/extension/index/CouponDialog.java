/*
 * Builds the coupons url with the user's state and the coupon id as query values, and shows it in
 * a full-width web dialog with cache mode 0.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.WebDialog;
import cn.m4399.operate.provider.SdkProvider;

/** The user's coupons page, for the user's state; a coupon id opens that coupon. */
public class CouponDialog extends WebDialog {

    public CouponDialog(Activity activity, String url, String couponId, boolean cancelable) {
        // The url is built inside the super call, so it can use only the arguments and static
        // calls.
        super(activity, Uri.parse(url).buildUpon()
                        .appendQueryParameter("state", SdkProvider.get().user().state)
                        .appendQueryParameter("coupon_id", couponId).build().toString(), 0,
                new BaseDialog.Options().width(ViewGroup.LayoutParams.MATCH_PARENT).cancelable(cancelable));
    }
}
