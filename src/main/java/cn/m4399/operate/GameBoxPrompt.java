/*
 * Shows a dialog with the given message. Its positive button sends a view intent for the download
 * page, and its negative button only closes the dialog. cancelable decides whether back or a touch
 * outside can dismiss it.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.common.Res;

/** Asks the player to download the game-box app; yes opens its download page. */
public class GameBoxPrompt {

    static final String DOWNLOAD_URL = "https://www.example/gamebox/download";

    public static void show(final Activity activity, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(Res.string("m4399_ope_game_box_download"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is final so this listener can start the intent from it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
                    }
                })
                .setNegativeButton(Res.string("m4399_ope_quit_cancel"), null)
                .show();
    }
}
