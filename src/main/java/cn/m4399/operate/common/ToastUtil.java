package cn.m4399.operate.common;

import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.operate.provider.SdkProvider;

/** Short toasts of the SDK; an empty text shows nothing. */
public class ToastUtil {

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(SdkProvider.get().context(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int textRes) {
        show(Res.getString(textRes));
    }
}
