package cn.m4399.operate.common;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.provider.SdkProvider;

public class ViewUtils {

    /** Inflates the layout of the same name as the view id, on the game's activity, and returns that view. */
    public static View findView(int id) {
        Activity activity = SdkProvider.get().getActivity();
        String name = Res.resources().getResourceEntryName(id);
        View root = activity.getLayoutInflater().inflate(Res.layout(name), null);
        return root.getId() == id ? root : root.findViewById(id);
    }
}
