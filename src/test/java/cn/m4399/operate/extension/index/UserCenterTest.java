/*
 * Tests the user centre that opens from the float ball, and several helpers in the same package,
 * under Robolectric. openFromFloatBall logs in, clicks the ball, and takes the OperateActivity it
 * starts. The page's shadow web view then serves to reach its JavaScript bridges by reflection,
 * either directly on the test thread or from a separate thread followed by draining the main
 * looper. Tests compare bridge answers with the fake server and SdkProvider, follow the dialogs
 * and game box routes those calls open, and exercise the report dialog, video page, network
 * monitor, dialog sizes and URL helpers on their own.
 */
package cn.m4399.operate.extension.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTest {

    /**
     * Set by openFromFloatBall, so later steps can drive the centre's lifecycle and check the
     * ball's visibility.
     */
    private ActivityController<OperateActivity> centrePage;
    private OperateActivity centre;
    private ViewGroup ball;

    /** Logs a user in and opens the user centre from the float ball, as a player does. */
    private ShadowWebView openFromFloatBall(String name) {
        logInAs(name);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ball is taken as the content view's last child, so it must have been added after the
        // activity's own content.
        ball = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.getChildAt(0).performClick();
        // The ball hides while the centre is open.
        assertEquals(View.GONE, ball.getVisibility());
        centrePage = startedPage(activity);
        centre = centrePage.get();
        WebView page = centre.findViewById(Res.id("m4399_native_webview"));
        // The bridges called below can only be reached with JavaScript enabled.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        return shadowOf(page);
    }

    /**
     * Looks up the object registered under the bridge name and invokes the first public method
     * matching both name and argument count. Overloads with the same count are not told apart, and
     * no match throws an AssertionError naming the method.
     */
    private static Object call(ShadowWebView web, String bridge, String method, Object... args) throws Exception {
        Object target = web.getJavascriptInterface(bridge);
        // getMethods returns public methods only, inherited ones included.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError("no " + method);
    }

    /** Calls the page's script interface from the page's own thread, as a web view does. */
    private static void callFromPage(ShadowWebView web, String bridge, String method, Object... args) throws Exception {
        // A one-slot array lets the lambda hand an exception back, since a lambda can only capture
        // effectively final locals.
        Exception[] failure = new Exception[1];
        Thread page = new Thread(() -> {
            try {
                call(web, bridge, method, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        page.start();
        // join waits for the bridge call to return; whatever it posted to the main thread runs
        // only when the looper is idled next.
        page.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        // Without this idle, dialogs and toasts the bridge posts would not exist yet when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUserCentreOpensFromTheFloatBallAndAnswersItsPage() throws Exception {
        ShadowWebView web = openFromFloatBall("ann");
        // The centre loads its page from the fake server.
        assertEquals(server.url() + "/pages/user-center.html", web.getLastLoadedUrl());
        // on a portrait screen the page keeps most of the width
        View parent = centre.findViewById(Res.id("m4399_ope_id_rl_parent"));
        // On a portrait screen, right padding under half the width leaves the page most of the
        // screen.
        assertTrue(parent.getPaddingRight() < centre.getResources().getDisplayMetrics().widthPixels / 2);
        // The bridge answers come from the logged-in user and SdkProvider, and the game key is the
        // same value used as game_id in the rating prompt.
        assertEquals(server.user("ann").uid, new JSONObject((String) call(web, "personalCenter", "user")).getString("uid"));
        assertEquals("136132", call(web, "personalCenter", "gameKey"));
        assertEquals(SdkProvider.get().device(), call(web, "personalCenter", "device"));
        assertEquals(SdkProvider.get().udid(), call(web, "personalCenter", "udId"));

        // recommendItemClick runs from the page thread and opens its URL in a WebPageDialog.
        callFromPage(web, "personalCenter", "recommendItemClick", "{\"name\":\"推荐\",\"url\":\"" + server.url() + "/pages/game.html\",\"id\":7}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPageDialog);
        // Called on the test thread, so the looper is idled by hand; with no box installed it
        // shows the download message.
        call(web, "personalCenter", "qaClick");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_down_msg")), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Installs a version 10 box with a router resolver, so the clicks below start activities
        // instead of showing dialogs.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.versionName = "10.0.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.m4399.gamecenter.action.ROUTER").setPackage("com.m4399.gamecenter"), new ResolveInfo());
        // The action field of the JSON argument is passed on as the router intent's action extra.
        call(web, "personalCenter", "giftClick", "{\"action\":\"daily\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent gift = shadowOf(centre).getNextStartedActivity();
        assertEquals("gift/list", gift.getStringExtra("routerUrl"));
        assertEquals("daily", gift.getStringExtra("action"));
        // a box of version 10 is past 6.6: the creator centre and the VIP page open in it
        call(web, "personalCenter", "creatorCenterClick");
        assertEquals("creator/center", shadowOf(centre).getNextStartedActivity().getStringExtra("routerUrl"));
        call(web, "personalCenter", "vipClick");
        assertEquals("user/vip", shadowOf(centre).getNextStartedActivity().getStringExtra("routerUrl"));

        // With isReportViolationType true, alHtmlClick opens a ReportViolationDialog, which is
        // kept for the end of the test.
        call(web, "personalCenter", "alHtmlClick", "{\"name\":\"举报\",\"url\":\"" + server.url() + "/pages/report.html\",\"isReportViolationType\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        ReportViolationDialog report = (ReportViolationDialog) ShadowDialog.getLatestDialog();
        // Without that flag, alHtmlClick opens the URL in a WebPageDialog.
        call(web, "personalCenter", "alHtmlClick", "{\"name\":\"公告\",\"url\":\"" + server.url() + "/pages/notice.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPageDialog);

        // Switching accounts sends a request to /oauth-login.html and later starts an activity, so
        // the test awaits it.
        callFromPage(web, "personalCenter", "switchAccount");
        await(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/oauth-login.html")));

        // a committed report goes back to the game: the report and the user centre close
        report.onCommitSuccess();
        // Idles so the dismissal and finish posted by the commit have run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.isShowing());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aLimitedSwitchOnlyShowsTheTipAndKickOutLogsOut() throws Exception {
        // Both options are set before startSdk, so the SDK starts with a limited switch.
        server.option("switch_limited", true);
        server.option("game_box_first", true);
        startSdk();
        ShadowWebView web = openFromFloatBall("bea");
        // A limited switch only toasts the switch message.
        call(web, "personalCenter", "switchAccount");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Res.getString(Res.string("m4399_ope_index_switch_account_msg")), ShadowToast.getTextOfLatestToast());

        // A 6.5 box is below the 6.6 that the earlier test names, so vipClick shows the upgrade
        // message instead.
        PackageInfo oldBox = new PackageInfo();
        oldBox.packageName = "com.m4399.gamecenter";
        oldBox.versionName = "6.5.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(oldBox);
        callFromPage(web, "personalCenter", "vipClick");
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_upgrade")), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // kickOut logs the user out and toasts the text from its JSON argument.
        callFromPage(web, "accountAction", "kickOut", "{\"toast\":\"已在别处登录\"}");
        assertFalse(SdkProvider.get().user().isValid());
        assertEquals("已在别处登录", ShadowToast.getTextOfLatestToast());
        // Running the centre through pause, stop and destroy while logged out leaves the ball
        // hidden.
        centrePage.pause().stop().destroy();
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void theRedDotShowsForAnUnreadMessageAndAUserChangeRefreshesThePage() {
        ShadowWebView web = openFromFloatBall("cid");
        WebView view = centre.findViewById(Res.id("m4399_native_webview"));
        // The shadow web view records loads but runs no client callbacks, so the test fires
        // onPageFinished itself.
        web.getWebViewClient().onPageFinished(view, server.url() + "/pages/user-center.html");
        // The red dot script is loaded only after an unread check completes asynchronously, hence
        // the wait.
        await(() -> "javascript:window.msgRedDotVisible();".equals(web.getLastLoadedUrl()));
        logInAs("dee");
        // A user change reloads the page's data through the userRefresh script.
        assertEquals("javascript:window.userRefresh();", web.getLastLoadedUrl());
    }

    @Test
    public void anOutsideClickClosesEveryCentre() {
        openFromFloatBall("eve");
        // The parent layout is the area around the page, so clicking it counts as an outside
        // click.
        centre.findViewById(Res.id("m4399_ope_id_rl_parent")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void theReportDialogPassesItsArgumentsShowsServiceAndClosesOnCommit() throws Exception {
        logInAs("fay");
        // Extra parameters are merged with game_key and state into the dialog's JSON argument.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("target", "42");
        ReportViolationDialog report = new ReportViolationDialog(activity, params, "举报", server.url() + "/pages/report.html");
        report.show();
        JSONObject arg = new JSONObject(report.arg());
        assertEquals("136132", arg.getString("game_key"));
        assertEquals(SdkProvider.get().user().state, arg.getString("state"));
        assertEquals("42", arg.getString("target"));
        View service = report.findViewById(Res.id("m4399_ope_id_iv_service"));
        // The service icon starts hidden and shows only after a later asynchronous step.
        assertEquals(View.GONE, service.getVisibility());
        await(() -> service.getVisibility() == View.VISIBLE);
        // A successful commit dismisses the dialog.
        report.onCommitSuccess();
        assertFalse(report.isShowing());
    }

    @Test
    public void theVideoPagePlaysPausesResumesAndKeepsItsStateOnScreenOff() {
        // The fragment and entry URL extras choose VideoFragment and the clip it plays.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperateActivity.class)
                .putExtra("FragmentLauncher.fragment", VideoFragment.class.getName())
                .putExtra("HtmlFragment.KEY_ENTRY_URL", server.url() + "/pages/video.mp4");
        ActivityController<OperateActivity> page = Robolectric.buildActivity(OperateActivity.class, intent).setup();
        VideoView video = page.get().findViewById(Res.id("m4399_ope_id_vv_video"));
        assertTrue(video.isPlaying());
        // Seeks to 1500 ms before pausing; this is the position expected back after resume.
        video.seekTo(1500);
        page.pause();
        page.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // This seek to 0 happens while paused and is overridden on resume, so the position saved
        // at pause wins.
        video.seekTo(0);
        page.resume();
        assertTrue(video.isPlaying());
        assertEquals(1500, video.getCurrentPosition());
        // Screen off while resumed stops playback.
        page.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
        // The back button finishes the page.
        page.get().findViewById(Res.id("m4399_ope_id_ib_back")).performClick();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void theNetworkMonitorTellsOfAChangedNetworkOnce() {
        // Two identical connectivity broadcasts produce one callback, so a repeated notice of the
        // same state is dropped.
        List<String> heard = new ArrayList<>();
        NetworkMonitor.register(activity, heard::add);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Unregistering at the end keeps the receiver from outliving the test.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        NetworkMonitor.unregister(activity);
    }

    @Test
    public void dialogSizesQueriesAndCloseFiltersFollowTheirRules() {
        Dialog dialog = new Dialog(activity);
        // The left margin is treated as 11/32 of the screen width, which lets the test recover the
        // width: a left of 330 gives a screen of 960.
        int left = DialogWindowHelper.getDialogSize(dialog.getWindow(), "left");
        int screen = left * 32 / 11;
        // Expected width is screen minus (screen/4 minus 16 dp). With 960 px at density 1 that is
        // 960 - (240 - 16) = 736, and the tolerance of 3 absorbs integer rounding.
        assertTrue(Math.abs(DialogWindowHelper.getDialogSize(dialog.getWindow(), "width") - (screen - (screen / 4 - (int) (16 * activity.getResources().getDisplayMetrics().density)))) <= 3);
        // A key the helper does not know answers 0.
        assertEquals(0, DialogWindowHelper.getDialogSize(dialog.getWindow(), "unknown"));
        // appendQuery adds "?" when the URL has no query, "&" after an existing query, and nothing
        // after a trailing "?".
        assertEquals("a?x=1", UrlUtils.appendQuery("a", "x=1"));
        assertEquals("a?b=2&x=1", UrlUtils.appendQuery("a?b=2", "x=1"));
        assertEquals("a?x=1", UrlUtils.appendQuery("a?", "x=1"));
        // Only "vice" and "userCenter" build a filter with an action, and the userCenter action
        // ends with the game key.
        assertEquals(1, DialogWindowHelper.buildCloseFilter("vice").countActions());
        assertEquals(0, DialogWindowHelper.buildCloseFilter("other").countActions());
        assertTrue(DialogWindowHelper.buildCloseFilter("userCenter").getAction(0).endsWith("136132"));
    }
}
