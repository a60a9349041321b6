/*
 * Runs `F4399Manager` inside the Cocos host activity against a local platform server and the ad
 * union SDK. It checks init and the splash, ad retries, login, exit, the interstitial, banner and
 * video ads, and account events from the SDK. `F4399Manager` holds its state in static fields, so
 * setup resets them by reflection. It then starts the server and points `HttpRequest` at it
 * through a system property before the activity and manager are built. Script lines are gathered
 * into `script` after idling the main looper, and `idleFor` moves the clock past timed steps.
 */
package elleMex.platformSDK;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.network.HttpRequest;

import com.elvatix.adunion.AdUnionSDK;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

import static cn.m4399.operate.SdkTest.await;
import static cn.m4399.operate.SdkTest.backOut;
import static cn.m4399.operate.SdkTest.startedPage;
import static cn.m4399.operate.SdkTest.find;
import static cn.m4399.operate.SdkTest.nextPrompt;
import static cn.m4399.operate.SdkTest.openStarted;
import static cn.m4399.operate.SdkTest.submitLoginPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4399Manager as the Cocos host joins it: the host activity, the SDK on the server stand-in, the ad union. */
@RunWith(RobolectricTestRunner.class)
public class F4399ManagerTest {

    private PlatformServer server;
    private AppActivity activity;
    /**
     * Lines already taken from the engine accumulate here, since each take empties the bridge's
     * queue.
     */
    private final List<String> script = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These static fields keep values between tests, so each test clears the ad objects,
        // flags, retry count and init timer.
        for (String name : new String[]{"mOpeCenter", "mBannerContainer", "mSplashContainer", "mAdRewardVideo", "mInterAd", "mBanner", "mInitTimer"}) {
            set(name, null);
        }
        for (String name : new String[]{"mNeedToShowVideo", "mIsLoadingVideo", "_isSkipSplash", "_isInitAd"}) {
            set(name, false);
        }
        set("mTryInitCount", 0);
        server = PlatformServer.start();
        // The server address must be set before the activity and manager make any request.
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        new F4399Manager().init(activity);
        Cocos2dxJavascriptJavaBridge.takeEvaluated();
    }

    /**
     * Writes a static field of `F4399Manager` by name; a wrong name throws `NoSuchFieldException`
     * and fails the test.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = F4399Manager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void tearDown() {
        // Clears the address so a later test does not reach the stopped server.
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        server.stop();
    }

    /** Whether the script got this line; the engine takes script lines on its own thread. */
    private boolean heard(String line) {
        shadowOf(Looper.getMainLooper()).idle();
        // Adds the newly taken lines to earlier ones, so a line heard once stays heard until
        // `script` is cleared.
        script.addAll(Cocos2dxJavascriptJavaBridge.takeEvaluated());
        return script.contains(line);
    }

    private void idleFor(long millis) {
        // Advances the main looper's clock, running tasks that fall due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long adInits() {
        // Every log line under this tag counts as one ad init.
        return ShadowLog.getLogsForTag("AdUnionSDK").size();
    }

    /** Closes the plain ad on screen, as a player does. */
    private static void closeAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        // Clicks the first `Button` in the latest dialog and then idles, so the close callback
        // reaches the script.
        find(ad.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initAndSkipSplash() {
        F4399Manager.init();
        await(() -> heard("onInitFinish && onInitFinish(true)"));
        // Three seconds passes the splash, so later asserts see the frame without it.
        idleFor(3000);
    }

    @Test
    public void initFinishesThenStartsAdsWithASplashAndPreloads() {
        F4399Manager.init();
        await(() -> heard("onInitFinish && onInitFinish(true)"));
        // `onInitFinish` must come exactly once, followed by a single ad init.
        assertEquals(1, script.stream().filter(l -> l.startsWith("onInitFinish")).count());
        assertEquals(1, adInits());
        FrameLayout splash = (FrameLayout) activity.mFrameLayout.getChildAt(0);
        // The splash is a frame layout placed at index 0 of the host's frame with one child; after
        // 3000 ms the host frame is empty.
        assertEquals(1, splash.getChildCount());
        idleFor(3000);
        assertEquals(0, activity.mFrameLayout.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("AdReporter").stream().anyMatch(l -> l.msg.startsWith("request 25557")));
        // the platform SDK loads its pay config itself
        await(() -> server.requests().stream().anyMatch(r -> r.contains("/sdk_pay_notify.php?ac=payconfig")));
        await(() -> RechargeManager.getInstance().getConfig() != null);
        assertEquals("union-136132", RechargeManager.getInstance().getConfig().gameUnion);
    }

    @Test
    public void aFailedAdInitIsRetriedOnceAfterTwoSecondsWithoutASplash() {
        AdUnionSDK.failNextInit("offline");
        F4399Manager.init();
        await(() -> heard("onInitFinish && onInitFinish(true)"));
        // A failed init is still counted; the following `initAd` failure counts 2, and its retry
        // makes 3.
        assertEquals(1, adInits());
        AdUnionSDK.failNextInit("offline");
        F4399Manager.initAd();
        assertEquals(2, adInits());
        await(() -> adInits() == 3);
        // Another 2.5 seconds brings no further init, so the retry happens only once, and no
        // splash is shown.
        idleFor(2500);
        assertEquals(3, adInits());
        assertEquals(0, activity.mFrameLayout.getChildCount());
    }

    @Test
    public void loginRunsTheLoginFlowOnceAndThenAnswersAtOnce() throws Exception {
        initAndSkipSplash();
        // With no one logged in, the user id is the empty string.
        assertEquals("", F4399Manager.getUserId());
        F4399Manager.login();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Backing out of the login page reports false to the script.
        backOut(startedPage(activity));
        assertTrue(heard("onLogin && onLogin(false)"));

        F4399Manager.login();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        submitLoginPage(openStarted(activity), "nora");
        await(() -> heard("onLogin && onLogin(true)"));
        // The user id comes from the server's record for "nora".
        assertEquals(server.user("nora").uid, F4399Manager.getUserId());
        // the comment prompt comes after its cycle
        assertEquals("cn.m4399.operate.comment.CommentDialogFragment", nextPrompt().getStringExtra("FragmentLauncher.fragment"));

        // With the list cleared, a third login must answer true at once, without opening a login
        // page.
        script.clear();
        F4399Manager.login();
        assertTrue(heard("onLogin && onLogin(true)"));
    }

    @Test
    public void exitTellsTheScriptOnlyWhenThePlayerQuits() {
        initAndSkipSplash();
        F4399Manager.exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A zero-length idle runs tasks already due after the button click.
        idleFor(0);
        // The negative button keeps the game running, so no `onExit` line is sent.
        assertFalse(heard("onExit && onExit()"));
        F4399Manager.exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(heard("onExit && onExit()"));
    }

    @Test
    public void interstitialBannerAndVideoReachTheScript() throws Exception {
        initAndSkipSplash();
        for (int shown = 0; shown < 3; shown++) {
            F4399Manager.showInter();
            closeAd();
        }
        assertTrue(heard("onInterShow && onInterShow(true)"));
        // Three show-and-close cycles give exactly three `onInterShow` lines.
        assertEquals(3, script.stream().filter(l -> l.startsWith("onInterShow")).count());

        F4399Manager.showBanner();
        // The banner frame sits at index 0 of the host frame; hiding it both removes its ad view
        // and sets it to `GONE`.
        FrameLayout banner = (FrameLayout) activity.mFrameLayout.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        F4399Manager.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        set("mBannerId", "");
        try {
            F4399Manager.showBanner();
            assertTrue(ShadowLog.getLogsForTag("F4399Manager").stream().anyMatch(l -> l.msg.startsWith("showBanner onBannerFailed")));
        } finally {
            set("mBannerId", "25559");
        }

        F4399Manager.showVideo();
        Dialog video = ShadowDialog.getLatestDialog();
        // A second `showVideo` while one is on screen opens no new dialog.
        F4399Manager.showVideo();
        assertTrue(ShadowDialog.getLatestDialog() == video);
        closeAd();
        assertTrue(heard("onVideoShow && onVideoShow(true)"));
        F4399Manager.showVideo();
        // After the first video is closed, a new call opens a different dialog once 10 ms pass.
        idleFor(10);
        assertTrue(ShadowDialog.getLatestDialog() != video);
    }

    @Test
    public void bannerAndVideoCallsBeforeTheAdsStartDoNotCrash() {
        // Before the ads start, hiding the banner leaves the host frame empty.
        F4399Manager.hideBanner();
        assertEquals(0, activity.mFrameLayout.getChildCount());
        // Before any ad init, `showVideo` still shows a video within 10 ms, and closing it reports
        // true.
        F4399Manager.showVideo();
        idleFor(10);
        closeAd();
        assertTrue(heard("onVideoShow && onVideoShow(true)"));
    }

    @Test
    public void logoutAndSwitchInTheSdkReachTheScript() throws Exception {
        initAndSkipSplash();
        F4399Manager.login();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        submitLoginPage(openStarted(activity), "olga");
        await(() -> heard("onLogin && onLogin(true)"));

        // Switching to "pete" through the SDK must reach the script as `onUserSwitch` and update
        // the user id.
        AccountHelper.switchAccount(activity, 22, r -> { });
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        submitLoginPage(openStarted(activity), "pete");
        await(() -> heard("onUserSwitch && onUserSwitch()"));
        assertEquals(server.user("pete").uid, F4399Manager.getUserId());

        AccountHelper.logout(false);
        // Logout from the SDK reaches the script and clears the user id to the empty string.
        assertTrue(heard("onUserLogout && onUserLogout()"));
        assertEquals("", F4399Manager.getUserId());
    }
}
