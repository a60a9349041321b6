package example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elleMex.JKManager;

/**
 * The start example: it does the Cocos host's part and no more. It creates the host activity and
 * the plug-ins, hands them the activity, calls the script's entry points, answers each dialog as a
 * user would and prints each script line that comes back.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (SDKClass plugin : new SDKClass[]{new JKManager()}) {
            plugin.init(activity);
        }

        System.out.println("> JKManager.init(), the user agrees");
        JKManager.init();
        answer("同意");
        System.out.println("> JKManager.showUserAgreement(\"\")");
        JKManager.showUserAgreement("");
        print();
        System.out.println("> JKManager.showUserAgreement(url), the user confirms");
        JKManager.showUserAgreement("https://open.studio.example/ucenter/user/privacy.html");
        answer("确定");
    }

    private static void answer(String button) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        print();
    }

    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print() {
        for (String line : Cocos2dxJavascriptJavaBridge.takeEvaluated()) {
            System.out.println("script: " + line);
        }
    }
}
