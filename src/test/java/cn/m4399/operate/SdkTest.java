package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.network.HttpRequest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import platformserver.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the platform server stand-in and the SDK on a game activity, as the game does. */
public abstract class SdkTest {

    protected PlatformServer server;
    protected AppActivity activity;
    protected final List<String> gameEvents = new ArrayList<>();

    @Before
    public void startServerAndSdk() {
        server = PlatformServer.start();
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        startSdk();
    }

    /** Starts the SDK as the game does, and waits for its init to finish. */
    protected void startSdk() {
        gameEvents.clear();
        b_2.c().i(new c_2.a_2(activity).e("136132").f(1).c());
        b_2.c().e(activity, new b_2.a_2() {
            public void onInitFinished(boolean isSuccess, i user) { gameEvents.add("init " + isSuccess + " " + user.a()); }

            public void onSwitchUserAccountFinished(boolean isSuccess, i user) { gameEvents.add("switch " + isSuccess + " " + user.a()); }

            public void onUserAccountLogout(boolean isSuccess) { gameEvents.add("logout " + isSuccess); }
        });
        await(() -> !gameEvents.isEmpty());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        server.stop();
    }

    /** Makes this user the logged-in one, as a finished login does. */
    protected cn.m4399.operate.provider.UserModel logInAs(String name) {
        cn.m4399.operate.provider.UserModel user = new cn.m4399.operate.provider.UserModel();
        user.uid = server.user(name).uid;
        user.name = name;
        user.state = server.login(name);
        cn.m4399.operate.provider.SdkProvider.get().saveUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the server answer and the clock run, a second at a time, until an activity starts; its intent, or null. */
    public static Intent nextPrompt() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return null;
    }

    /** A callback that keeps its results. */
    public static class Results<T> implements Callback<T> {
        public final List<Result<T>> results = new ArrayList<>();

        @Override
        public void onResult(Result<T> result) {
            results.add(result);
        }

        public Result<T> await() {
            SdkTest.await(() -> !results.isEmpty());
            return results.get(0);
        }
    }

    /** Opens the SDK activity the given activity started last. */
    public static OperateActivity openStarted(Activity from) {
        return startedPage(from).get();
    }

    /** Opens the SDK activity the given activity started last, with its controller. */
    public static ActivityController<OperateActivity> startedPage(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    /** Backs out of an SDK page, as a player does, until it is gone. */
    public static void backOut(ActivityController<OperateActivity> page) {
        page.get().onBackPressed();
        page.pause().stop().destroy();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in this tree, depth first, that is wanted. */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills the login page on screen with the name and submits it, as a user does. */
    public static void submitLoginPage(Activity page, String name) throws Exception {
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        ShadowWebView web = shadowOf(webView);
        String form = web.getLastLoadedUrl();
        String action = form.substring(0, form.indexOf("/openapiv2/")) + "/openapiv2/oauth-login-submit.html?username=" + name;
        HttpURLConnection connection = (HttpURLConnection) new URL(action).openConnection();
        connection.setInstanceFollowRedirects(false);
        String next = connection.getHeaderField("Location");
        connection.disconnect();
        web.getWebViewClient().shouldOverrideUrlLoading(webView, next);
    }
}
