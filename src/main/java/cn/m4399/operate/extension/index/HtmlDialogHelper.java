/*
 * Provides a key-suffixed close action for an HTML dialog and sizes the rounded container that
 * hosts it. closeHtmlDialog broadcasts that action and then closes all centers through
 * DialogWindowHelper. setupCornerLayout makes the container swallow clicks, sets its top corners,
 * and pads the host view from screen sizes that are measured once and cached in static fields.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.UiUtils;

public class HtmlDialogHelper {
    private static final String closeHtmlDialogAction = "close.user.center.html.dialog"
            + SdkProvider.get().getConfig().getKey();

    /**
     * Both values are filled together on first use; topPadding still being 0 marks them as
     * unmeasured.
     */
    private static int sidePadding = 0;
    private static int topPadding = 0;

    public static IntentFilter buildCloseFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeHtmlDialogAction);
        return filter;
    }

    public static void closeHtmlDialog(Activity activity) {
        activity.sendBroadcast(new Intent(closeHtmlDialogAction));
        DialogWindowHelper.closeAllCenters(activity);
    }

    public static void setupCornerLayout(Activity activity, View view, boolean top) {
        CornerLinearLayout linearLayout = view.findViewById(UiUtils.getId("m4399_ope_id_ll_container"));

        // 拦截点击，避免传递到外层
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        linearLayout.setTopCorners(top);

        // Top-cornered layouts, and activities that ActivityUtils.needsPadding rejects, keep
        // whatever padding they already had.
        if (top || !ActivityUtils.needsPadding(activity)) {
            return;
        }

        boolean landscape = SdkProvider.get().getConfig().isLandscape();
        if(topPadding == 0) {
            int width = UiUtils.getScreenWidth();
            int height = UiUtils.getScreenHeight();
            // For a 1080x1920 screen, either orientation gives sidePadding 1080*7/16 = 472 and
            // topPadding 1920*3/16 = 360.
            int shortSide = Math.min(width, height);
            int longSide = Math.max(width, height);
            sidePadding = shortSide * 7 / 16;
            topPadding = longSide * 3 / 16;
        }

        // Landscape pads only the top and portrait pads only the right. Every other side is set to
        // 0, overwriting any earlier padding.
        view.setPadding(0, landscape ? topPadding : 0, landscape ? 0 : sidePadding, 0);
    }
}
