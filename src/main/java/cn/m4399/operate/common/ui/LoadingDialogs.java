/*
 * Builds and shows a progress dialog with a message, then returns it. The caller keeps the dialog
 * and must dismiss it, because back can't close it.
 */
package cn.m4399.operate.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.common.Res;

public class LoadingDialogs {

    /** Shows a dialog with a spinner and the message, and returns it. */
    public static Dialog create(Activity activity, int message) {
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        // The message is a string resource id, read through Res.
        text.setText(Res.getString(message));
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
