/*
 * Checks the agreement flow behind `JKManager.init` and `showUserAgreement`, and the script lines
 * each choice sends to the Cocos engine. Each test starts from a fresh `AppActivity` passed to
 * `JKManager`, and drops any script lines left from that setup. Buttons are found by text anywhere
 * under the latest dialog. Script lines are read only after idling the main looper, since the
 * engine takes them on its own thread. TalkingData registrations and logins are counted from their
 * log tag.
 */
package elleMex;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JKManagerTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        new JKManager().init(activity);
        // Discards script lines produced by setup, so each test sees only its own.
        Cocos2dxJavascriptJavaBridge.takeEvaluated();
    }

    /** Clicks the button with this text in the dialog on screen; returns the dialog's button count. */
    static int click(String text) {
        // Only the latest dialog is searched, and the first button whose text matches exactly is
        // clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        for (Button button : buttons) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return buttons.size();
            }
        }
        // No matching button fails the test with the missing text.
        throw new AssertionError("no button " + text);
    }

    /**
     * Walks the tree depth first; a `Button` is collected and not searched further.
     */
    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** The script lines the engine has taken so far; it takes them on its own thread. */
    private static List<String> script() {
        // Lets queued work run first, so lines handed to the engine's thread are taken.
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.takeEvaluated();
    }

    private static long registrations() {
        return ShadowLog.getLogsForTag("TalkingData").stream().filter(l -> l.msg.startsWith("onRegister")).count();
    }

    @Test
    public void initAfterAgreeReportsTrueAndRegistersOnlyOnFirstLaunch() {
        JKManager.init();
        // The agreement dialog has exactly two buttons, agree and decline.
        assertEquals(2, click("同意"));
        assertTrue("script lines wait for the engine's thread", Cocos2dxJavascriptJavaBridge.takeEvaluated().isEmpty());
        assertEquals(Collections.singletonList("onJKInit && onJKInit(true)"), script());
        // The first agreed launch registers once with TalkingData, then logs in with the device id
        // stored under "TD_DeviceKey".
        assertEquals(1, registrations());
        String deviceId = activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE).getString("TD_DeviceKey", "");
        assertTrue(ShadowLog.getLogsForTag("TalkingData").stream().anyMatch(l -> l.msg.startsWith("onLogin " + deviceId)));

        // After agreeing, a second `init` shows no dialog and reports true at once. It registers
        // nothing more, so the count stays at 1.
        ShadowDialog.reset();
        JKManager.init();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singletonList("onJKInit && onJKInit(true)"), script());
        assertEquals(1, registrations());
    }

    @Test
    public void declineReportsFalseAndAsksAgainNextTime() {
        JKManager.init();
        click("不同意");
        assertEquals(Collections.singletonList("onJKInit && onJKInit(false)"), script());
        // Declining leaves TalkingData entirely untouched.
        assertEquals(0, registrations());
        assertTrue(ShadowLog.getLogsForTag("TalkingData").isEmpty());

        ShadowDialog.reset();
        // The decline was not remembered, so the next `init` shows the dialog again.
        JKManager.init();
        click("同意");
        assertEquals(Collections.singletonList("onJKInit && onJKInit(true)"), script());
    }

    @Test
    public void showUserAgreementWithoutUrlGivesTheChoiceDialog() {
        // An empty URL gives the two-button choice dialog. Declining reports false, and agreeing
        // reports true.
        JKManager.showUserAgreement("");
        click("不同意");
        JKManager.showUserAgreement("");
        assertEquals(2, click("同意"));
        ShadowDialog.reset();
        // Once agreed, a later call shows no dialog and reports true directly, making the third
        // line.
        JKManager.showUserAgreement("");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(java.util.Arrays.asList("onHideUserAgreement && onHideUserAgreement(false)",
                "onHideUserAgreement && onHideUserAgreement(true)",
                "onHideUserAgreement && onHideUserAgreement(true)"), script());
    }

    @Test
    public void showUserAgreementWithUrlGivesTheNotice() {
        // With a URL, a one-button notice appears; confirming closes it and reports true.
        JKManager.showUserAgreement("https://open.studio.example/ucenter/user/privacy.html");
        assertEquals(1, click("确定"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList("onHideUserAgreement && onHideUserAgreement(true)"), script());
    }
}
