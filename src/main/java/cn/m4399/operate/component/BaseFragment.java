package cn.m4399.operate.component;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.common.ui.FragmentLauncher;

/** The SDK's fragment base: the launcher's arguments and closing the host. */
public class BaseFragment extends Fragment {

    protected String url() {
        return getArguments() == null ? null : getArguments().getString(FragmentLauncher.KEY_URL);
    }

    protected int title() {
        return getArguments() == null ? 0 : getArguments().getInt(FragmentLauncher.KEY_TITLE);
    }

    /** Finishes the host activity. */
    public void close() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
