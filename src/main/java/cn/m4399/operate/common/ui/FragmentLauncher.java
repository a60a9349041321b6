/*
 * Builds an Intent for a host activity one step at a time and then starts it. The chained setters
 * put the fragment's class name, theme, title, url and any other values in as extras, and start or
 * start(requestCode) sends it. Each setter returns the same launcher, so the calls can be chained
 * in any order before a start.
 */
package cn.m4399.operate.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.common.Res;

import java.io.Serializable;

/**
 * Starts a host activity that shows one fragment; the fragment, theme, title and url travel as
 * extras, and the fragment gets every extra as its arguments.
 */
public class FragmentLauncher {

    public static final String KEY_FRAGMENT = "FragmentLauncher.fragment";
    public static final String KEY_THEME = "FragmentLauncher.theme";
    public static final String KEY_TITLE = "FragmentLauncher.title";
    public static final String KEY_URL = "FragmentLauncher.url";

    private final Context context;
    private final Intent intent;

    private FragmentLauncher(Context context, Class<? extends Activity> host) {
        this.context = context;
        this.intent = new Intent(context, host);
    }

    public static FragmentLauncher of(Context context, Class<? extends Activity> host) {
        return new FragmentLauncher(context, host);
    }

    public FragmentLauncher to(Class<?> fragment) {
        // Only the class name travels, so the host has to create the fragment from that name.
        intent.putExtra(KEY_FRAGMENT, fragment.getName());
        return this;
    }

    public FragmentLauncher theme(int theme) {
        intent.putExtra(KEY_THEME, theme);
        return this;
    }

    public FragmentLauncher title(int title) {
        // A resource id is turned into its string here, so the title extra always holds text.
        return title(Res.getString(title));
    }

    public FragmentLauncher title(String title) {
        intent.putExtra(KEY_TITLE, title);
        return this;
    }

    public FragmentLauncher url(String url) {
        intent.putExtra(KEY_URL, url);
        return this;
    }

    public FragmentLauncher put(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public FragmentLauncher put(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public void start() {
        // Starting from a context that isn't an activity, such as the application context, needs a
        // new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Precondition: the context must be an activity, because only an activity can wait for a
     * result.
     */
    public void start(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
