/*
 * Robolectric tests of account login, logout, switching and auth errors, checked against the
 * server's records, the SDK's stored user and the events the game receives. Most logins open an
 * SDK activity whose web page the tests submit as a user would. Others cover the backup URL,
 * failure codes, the shortcut for a logged-in user, carrier quick auth, the game box relay, the
 * ID-card check and stored users at start.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends SdkTest {

    private long requests(String path) {
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    /**
     * Waits for the game activity to start something, then builds that SDK activity from its
     * intent.
     */
    private OperateActivity awaitLoginPage() {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return openStarted(activity);
    }

    @Test
    public void webLoginThroughTheMainUrl() throws Exception {
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        OperateActivity page = awaitLoginPage();
        submitLoginPage(page, "alice");

        Result<UserModel> result = login.await();
        // A web login is delivered with code 16, and the user becomes the SDK's current one, with
        // a state the server counts as logged in.
        assertEquals(16, result.code());
        assertTrue(result.isSuccess());
        assertEquals("alice", result.data().name);
        assertEquals("alice", SdkProvider.get().user().name);
        assertTrue(server.isLoggedIn(SdkProvider.get().user().state));
        // The page finishes itself once the result is in.
        assertTrue(page.isFinishing());
        assertEquals("alice", RecentUsers.names());

        // After a second of looper time, the welcome text is found among the window manager's
        // views, outside the activity's layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof TextView && "欢迎回来，alice".contentEquals(((TextView) v).getText())));
    }

    @Test
    public void backupUrlIsCheckedOnlyAfterTheMainOneFails() throws Exception {
        // With the main URL failing, the page loads the backup one, and the failed check reaches
        // the error collector under login.web.validate_main.
        server.fail("/openapiv2/oauth-login.html");
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        OperateActivity page = openStarted(activity);
        assertTrue(shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl().endsWith("/oauth-login-backup.html"));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("collect-error.html") && r.contains("login.web.validate_main")));
        submitLoginPage(page, "bob");
        assertTrue(login.await().isSuccess());
    }

    @Test
    public void bothUrlsFailingGivesCode23() {
        server.fail("/openapiv2/oauth-login.html");
        server.fail("/openapiv2/oauth-login-backup.html");
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        Result<UserModel> result = login.await();
        // With both URLs failing, the login ends with code 23 and no page starts.
        assertEquals(23, result.code());
        assertFalse(result.isSuccess());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoggedInUserTakesTheShortcutWithoutALoginPage() throws Exception {
        logIn("carol");
        // The count is taken after the first login, so a second login that loads no login URL
        // leaves it unchanged.
        long pages = requests("/oauth-login");
        Results<UserModel> again = new Results<>();
        AccountHelper.login(activity, 1, again);
        Result<UserModel> result = again.await();
        assertTrue(result.isSuccess());
        assertEquals("carol", result.data().name);
        assertEquals(pages, requests("/oauth-login"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs a full web login for the name and returns the delivered user.
     */
    private UserModel logIn(String name) throws Exception {
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        submitLoginPage(awaitLoginPage(), name);
        return login.await().data();
    }

    @Test
    public void quickAuthOnACarrierShowsTheLinksToItsLoginPage() throws Exception {
        // A SIM operator sends the login through quick auth: after the commit step, the first
        // button of its dialog must close the dialog and open a login page carrying the operator.
        shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        await(() -> requests("step=commit") > 0);
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class) != null);
        Dialog links = ShadowDialog.getLatestDialog();
        find(links.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(links.isShowing());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        OperateActivity page = openStarted(activity);
        assertTrue(shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl().contains("carrier=46000"));
        submitLoginPage(page, "dave");
        assertEquals("dave", login.await().data().name);
    }

    @Test
    public void gameBoxFirstNeedsTheGameBoxAndLogsInThroughIt() throws Exception {
        server.option("game_box_first", true);
        // The SDK restarts so the server's new option takes effect.
        startSdk();
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(activity.getResources().getIdentifier("m4399_ope_game_box_login", "string", activity.getPackageName())), ShadowToast.getTextOfLatestToast());
        // Without the box app installed, login only shows the toast and delivers no result.
        assertTrue(login.results.isEmpty());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        shadowOf(activity.getPackageManager()).installPackage(box);
        AccountHelper.login(activity, 1, login);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        OperateActivity relay = openStarted(activity);
        // Once a package with the box's name is installed, login starts a relay activity, which
        // starts the box's OAuth action for a result.
        Intent toBox = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter.action.OAUTH", toBox.getAction());
        // Answering the relay with RESULT_OK and a logged-in state completes the login as that
        // user and finishes the relay.
        shadowOf(relay).receiveResult(toBox, Activity.RESULT_OK, new Intent().putExtra("state", server.login("erin")));
        assertEquals("erin", login.await().data().name);
        assertTrue(relay.isFinishing());
    }

    @Test
    public void resultCodesAreMappedOnDelivery() {
        // Each pair is a raw code and the code the game gets: 0, 200 and 100 become 16; 18, 20,
        // 22, 23, 26, 607 and 608 pass through; 404 and 3 become 25.
        int[][] mapping = {{0, 16}, {200, 16}, {100, 16}, {18, 18}, {20, 20}, {22, 22}, {23, 23}, {26, 26}, {607, 607}, {608, 608}, {404, 25}, {3, 25}};
        for (int[] codes : mapping) {
            Results<UserModel> login = new Results<>();
            AccountLoginManager.getInstance().login(activity, 1, login);
            // Each round answers a fresh login at once through handleAuthResult, with no page or
            // server in between.
            AccountLoginManager.getInstance().handleAuthResult(new Result<OauthInfo>(codes[0], false, "m"));
            assertEquals(codes[1], login.results.get(0).code());
            assertFalse(login.results.get(0).isSuccess());
        }
        AccountLoginManager manager = AccountLoginManager.getInstance();
        Results<UserModel> ok = new Results<>();
        manager.login(activity, 1, ok);
        OauthInfo loggedIn = new OauthInfo();
        loggedIn.user.uid = "1";
        loggedIn.user.state = server.login("fay");
        loggedIn.user.accessToken = "token";
        loggedIn.user.idChecked = true;
        // A success with code 607 is still delivered as 16, and finishLogin after it must not
        // deliver a second result.
        manager.handleAuthResult(new Result<>(607, true, "m", loggedIn));
        assertEquals(16, ok.results.get(0).code());
        assertTrue(ok.results.get(0).isSuccess());
        manager.finishLogin();
        assertEquals(1, ok.results.size());
    }

    @Test
    public void anUnverifiedIdOpensTheIdCardPageAndTheLoginWaitsForItsCheck() throws Exception {
        // With the id unchecked, the web login opens the ID-card page with JavaScript enabled and
        // holds back the login result.
        server.user("gus").idChecked = false;
        Results<UserModel> login = new Results<>();
        AccountHelper.login(activity, 1, login);
        submitLoginPage(awaitLoginPage(), "gus");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<OperateActivity> idCard = startedPage(activity);
        WebView page = find(idCard.get().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/pages/id-card.html?state="));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(login.results.isEmpty());

        // the player fills in the page's form, then goes back to the game
        String state = SdkProvider.get().user().state;
        // The form goes straight to the server, as the page would send it; only after backing out
        // does the login complete as a success.
        new URL(server.url() + "/openapiv2/oauth-idcard-submit.html?state=" + state + "&real_name=Gus&id_number=11010519491231002X").openStream().close();
        backOut(idCard);
        Result<UserModel> result = login.await();
        assertTrue(result.isSuccess());
        assertEquals("gus", result.data().name);
    }

    @Test
    public void aStoredUserLoginWhoseActivityIsGoneStillAnswersTheGame() {
        logInAs("iris");
        activity.finish();
        startSdk();
        // With the game activity finished before the restart, init still reaches the game as
        // success, with nothing after it.
        assertEquals("init true ", gameEvents.get(0));
    }

    @Test
    public void storedUsersAreLoggedInAtStartAndInvalidOnesLoggedOut() {
        String state = server.login("hana");
        // The stored state's access token is expired on the server, yet the start logs the user in
        // and ends with a non-empty access token.
        server.expireAccessToken(state);
        android.content.SharedPreferences device = cn.m4399.operate.Prefs.of("device");
        device.edit().putString("state", state).putString("UID", server.user("hana").uid).commit();
        startSdk();
        assertEquals("init true " + server.user("hana").uid, gameEvents.get(0));
        assertEquals("hana", SdkProvider.get().user().name);
        assertFalse(SdkProvider.get().user().accessToken.isEmpty());

        AccountHelper.logout(false);
        UserModel stale = new UserModel();
        stale.uid = "2";
        stale.state = "unknown";
        // After a logout, a stored user whose state the server does not know is logged out at
        // start, both in memory and in the store.
        cn.m4399.operate.ModelStore.save(stale);
        startSdk();
        assertEquals("init true ", gameEvents.get(0));
        assertFalse(SdkProvider.get().user().isValid());
        assertFalse(cn.m4399.operate.ModelStore.load(UserModel.class).isValid());

        // a logout with no user logged in still clears the device store
        device.edit().putString("state", server.login("hana")).putString("UID", server.user("hana").uid).commit();
        AccountHelper.logout(false);
        startSdk();
        assertEquals("init true ", gameEvents.get(0));
    }

    @Test
    public void switchLogsThePreviousStateOutAndTellsTheGame() throws Exception {
        UserModel first = logIn("ivy");
        Results<UserModel> switched = new Results<>();
        AccountHelper.switchAccount(activity, 22, switched);
        submitLoginPage(awaitLoginPage(), "jack");
        assertEquals("jack", switched.await().data().name);
        // The first user's state must stop counting as logged in, and the game hears a switch with
        // the new uid.
        await(() -> !server.isLoggedIn(first.state));
        assertTrue(server.isLoggedIn(SdkProvider.get().user().state));
        assertTrue(gameEvents.contains("switch true " + server.user("jack").uid));
    }

    @Test
    public void logoutTellsTheServerClearsTheUserAndCallsTheGame() throws Exception {
        UserModel user = logIn("kim");
        AccountHelper.logout(true);
        // Logout is checked in three places: the server's session, the user in memory and in the
        // store, and the game's event.
        await(() -> !server.isLoggedIn(user.state));
        assertFalse(SdkProvider.get().user().isValid());
        assertFalse(cn.m4399.operate.ModelStore.load(UserModel.class).isValid());
        assertTrue(gameEvents.contains("logout true"));
    }

    @Test
    public void authErrorsKickTheUserOutAndOtherCodesDoNot() throws Exception {
        logIn("lee");
        // Of the codes tried, only 607 logs the user out and shows its message as a toast; 500
        // leaves the user valid.
        AccountHelper.handleAuthError(activity, 500, "other");
        assertTrue(SdkProvider.get().user().isValid());
        AccountHelper.handleAuthError(activity, 607, "kicked");
        assertFalse(SdkProvider.get().user().isValid());
        assertEquals("kicked", ShadowToast.getTextOfLatestToast());
        assertTrue(gameEvents.contains("logout true"));
    }
}
