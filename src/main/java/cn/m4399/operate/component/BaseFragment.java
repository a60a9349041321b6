package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.common.ui.FragmentLauncher;

/**
 * The SDK's fragment base: a fragment with a layout (layoutId) reads its arguments (init) and then
 * binds its views (initView); close() closes its host.
 */
public class BaseFragment extends Fragment {

    private View root;

    protected int layoutId() {
        return 0;
    }

    /** Reads the arguments; false shows nothing. */
    protected boolean init() {
        return true;
    }

    protected void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId() == 0) {
            return null;
        }
        root = inflater.inflate(layoutId(), container, false);
        if (init()) {
            initView();
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) root.findViewById(id);
    }

    protected String url() {
        return getArguments() == null ? null : getArguments().getString(FragmentLauncher.KEY_URL);
    }

    protected String title() {
        return getArguments() == null ? null : getArguments().getString(FragmentLauncher.KEY_TITLE);
    }

    /** Runs as the fragment closes, before its host finishes. */
    public void onClose() {
    }

    /** Finishes the host activity. */
    public void close() {
        Activity activity = getActivity();
        if (activity != null) {
            onClose();
            activity.finish();
        }
    }
}
