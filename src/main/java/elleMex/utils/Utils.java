package elleMex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Helpers shared by the plug-ins: the way back to the game script, and the permission check.
 */
public class Utils {

    /**
     * Formats one script line, such as "onLogin && onLogin(%s)", and hands it to the script bridge
     * on the engine's GL thread.
     */
    public static void callCocos2dxJavascript(String format, Object... args) {
        final String line = String.format(format, args);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(line);
            }
        });
    }

    /** True only when every permission is granted to this app. */
    public static boolean isPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
