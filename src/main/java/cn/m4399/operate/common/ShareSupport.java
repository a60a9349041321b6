/*
 * Asks whether an app has an activity that takes a SEND intent of image type, by binding the
 * intent to that package and resolving it; each public check fixes the package.
 */
package cn.m4399.operate.common;

import android.content.Intent;

/** Whether an app can take a shared image. */
public class ShareSupport {

    private static boolean canShareTo(String packageName) {
        return IntentUtils.isResolvable(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(packageName));
    }

    public static boolean canShareToQq() {
        return canShareTo("com.tencent.mobileqq");
    }

    public static boolean canShareToWeibo() {
        return canShareTo("com.sina.weibo");
    }

    public static boolean canShareToWechat() {
        return canShareTo("com.tencent.mm");
    }
}
