package cn.m4399.operate.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/** Opens a link of the SDK's text in the app that takes it (the browser for a web address). */
public class LinkOpener {

    public static void open(Context context, Fragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (fragment != null && fragment.getActivity() != null) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
