/*
 * Runs the plug-ins from end to end under Robolectric. It starts a local platform server and
 * publishes its URL under HttpRequest.SERVER_PROPERTY, builds the host activity and gives it to
 * each plug-in. It then makes the script-facing static calls in the order a game would. After each
 * step the main looper is drained, answer clicks a dialog button by its label, and print echoes
 * the script lines the bridge has collected. The plug-ins get the activity before any static entry
 * point runs.
 */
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.support.network.HttpRequest;

import java.time.Duration;
import java.util.List;

import elleMex.JKManager;
import elleMex.platformSDK.F4399Manager;
import platformserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: it does the Cocos host's part and no more. It creates the host activity and
 * the plug-ins, hands them the activity, calls the script's entry points, answers each dialog as a
 * user would and prints each script line that comes back. The platform SDK talks to the platform
 * server stand-in, started here on 127.0.0.1.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        // The URL is published before the activity exists and before any plug-in call.
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both plug-ins share this one activity, and each gets it before the first static call
        // below.
        for (SDKClass plugin : new SDKClass[]{new JKManager(), new F4399Manager()}) {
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

        System.out.println("> F4399Manager.init(), the splash ad shows for 3 s");
        F4399Manager.init();
        // Waits until the main looper has nothing queued and a view has been added to the frame
        // layout. Only then does idleFor move the clock three seconds, which is the splash time.
        SdkTest.await(() -> shadowOf(Looper.getMainLooper()).isIdle() && activity.mFrameLayout.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print();
        System.out.println("> F4399Manager.login(), the player logs in as \"player1\" on the login page");
        F4399Manager.login();
        // Login starts another activity. The await holds until Robolectric records it, then
        // openStarted brings it up so its login page can be submitted as player1.
        SdkTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SdkTest.submitLoginPage(SdkTest.openStarted(activity), "player1");
        // The login answer reaches the script later, so this polls print until at least one script
        // line has come back.
        SdkTest.await(() -> print() > 0);
        System.out.println("> F4399Manager.getUserId() = " + F4399Manager.getUserId());
        System.out.println("> F4399Manager.showInter(), the player closes the ad");
        F4399Manager.showInter();
        answer("关闭");
        System.out.println("> F4399Manager.showBanner(), then hideBanner()");
        F4399Manager.showBanner();
        // Child 0 of the frame layout is read as the banner container. Its child count is printed
        // before and after hideBanner.
        System.out.println("banner views shown: " + ((ViewGroup) activity.mFrameLayout.getChildAt(0)).getChildCount());
        F4399Manager.hideBanner();
        System.out.println("banner views shown: " + ((ViewGroup) activity.mFrameLayout.getChildAt(0)).getChildCount());
        System.out.println("> F4399Manager.showVideo(), the player watches it and closes it");
        F4399Manager.showVideo();
        answer("关闭");
        System.out.println("> F4399Manager.exit(), the player quits");
        F4399Manager.exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print();
        server.stop();
    }

    /**
     * Clicks the button with exactly this label in the newest dialog, drains the looper so the
     * click's work runs, then prints what reached the script. If no button matches, nothing is
     * clicked and the run goes on.
     */
    private static void answer(String button) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        shadowOf(Looper.getMainLooper()).idle();
        print();
    }

    /**
     * Searches the view tree depth-first. The first Button whose text equals text gets
     * performClick, and a true result (a listener ran) stops the search. Views that are neither
     * buttons nor groups never match.
     */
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

    private static int print() {
        // The looper is drained first, so script evaluations queued on the main thread are
        // collected before they are taken. The count returned lets callers poll, as the login
        // await does.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = Cocos2dxJavascriptJavaBridge.takeEvaluated();
        for (String line : lines) {
            System.out.println("script: " + line);
        }
        return lines.size();
    }
}
