/*
 * Hosts one fragment. onCreate applies the theme extra, sets a container, and creates the fragment
 * named in the intent with all the extras as its arguments. Back is offered to a web fragment's
 * history first. A static list of live instances lets finishAll close every one of them.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.common.ui.FragmentLauncher;

import java.util.ArrayList;
import java.util.List;

/** The SDK's host activity: it shows the fragment its launcher names, with the intent's extras as arguments. */
public class OperateActivity extends FragmentActivity {

    /**
     * Instances are added in onCreate and removed in onDestroy.
     */
    private static final List<Activity> alive = new ArrayList<>();

    /** Finishes every host activity of the SDK. */
    public static void finishAll() {
        // A copy is walked, so the list can change while the loop runs.
        for (Activity activity : new ArrayList<>(alive)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(FragmentLauncher.KEY_THEME, 0);
        // The theme must be set before super.onCreate so that the window uses it; 0 keeps the
        // declared theme.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        alive.add(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        // After a restore, the fragment manager brings the fragment back itself, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, intent.getStringExtra(FragmentLauncher.KEY_FRAGMENT), intent.getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        }
    }

    /** A web page takes back first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.custom);
        if (!(fragment instanceof BaseWebFragment) || !((BaseWebFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        alive.remove(this);
        super.onDestroy();
    }
}
