/*
 * Drives account login and account switching through one shared singleton. login, switchAccount
 * and loginWithUser store the activity, mode and pending callback, then pick a route from server
 * options and installed apps: the game box relay activity, the quick authorization flow through
 * AuthWorker and AuthCheckCallback, or the web login page once its main or backup URL passes
 * validation. Successful results go through handleLoginResult, which saves the user and waits for
 * ID-card checks before finishLogin; failures go straight to deliverResult. Because all flows
 * share these fields, starting a new flow replaces the state of any earlier one.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.Guest;
import cn.m4399.operate.IdCardResult;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Tracker;
import cn.m4399.operate.account.session.SessionMonitor;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Launcher;
import cn.m4399.operate.common.Logger;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.common.ViewUtils;
import cn.m4399.operate.common.ui.FragmentLauncher;
import cn.m4399.operate.common.ui.LoadingDialogs;
import cn.m4399.operate.component.BannerToast;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.toolkit.Checks;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

class AccountLoginManager extends Observable {

    /**
     * Single shared instance, so every flow reads and writes the same fields below, and only the
     * most recently started login or switch owns the pending callback.
     */
    private static final AccountLoginManager INSTANCE = new AccountLoginManager();

    /**
     * Set by deliverResult and cleared whenever a flow starts; finishLogin returns at once while
     * it is true, so tracking, logout and greeting do not run a second time after a result has
     * gone out.
     */
    private boolean finished;

    /**
     * String resource id used as the web login page title; login and switchAccount set different
     * titles, while loginWithUser keeps whichever was set last.
     */
    private int title;
    /**
     * Modes 21, 22, 23 and 24 make finishLogin treat the login as an account switch.
     */
    private int loginMode;
    /**
     * Successful result held by handleLoginResult until the ID-card checks allow it, then handed
     * to deliverResult by finishLogin.
     */
    private Result<UserModel> lastResult;
    /** The user logged in when a switch started: the switch logs its state out. */
    private UserModel previousUser;
    /**
     * Weak so a pending flow does not hold a closed activity; handleOauthLogin checks it is still
     * alive, and showGreeting swallows the failure if it has been cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Pending result callback; deliverResult clears it before invoking it, so any later delivery
     * only logs a warning.
     */
    private Callback<UserModel> callback;

    /**
     * Dismisses only while the activity is alive and the dialog is showing; any exception from
     * dismissing is printed and otherwise ignored.
     */
    final void dismissDialog(Activity activity, Dialog dialog) {
        if (Checks.isActivityAlive(activity) && dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the quick authorization flow: the worker reports to AuthCheckCallback, which either
     * commits the account or falls back to validateAndLogin, and the loading dialog stays open
     * until one of those later paths dismisses it.
     */
    private void runAuthFlow(final Activity activity, final Dialog dialog,
                             final OauthRequester requester, final OauthInfo info) {
        finished = false;

        AuthWorker authWorker = new AuthWorker();
        AuthCheckCallback callback = new AuthCheckCallback(this, authWorker, activity, dialog,
                info, requester);
        authWorker.execute(callback);
    }

    final void validateAndLogin(final Activity activity, final Dialog dialog, String mainUrl,
                                String backupUrl, final OauthRequester requester) {
        // Opens the web login with whichever URL passed validation, the main one first; otherwise
        // it delivers the failure, which is code 23 when both URLs fail. The dialog is dismissed
        // in either case.
        requester.validateMainAndBackup(mainUrl, backupUrl, new Callback<String>() {
            @Override
            public void onResult(Result<String> r) {
                if (r.isSuccess()) {
                    openLoginWeb(activity, r.data());
                } else {
                    deliverResult(new Result<UserModel>(r));
                }
                dismissDialog(activity, dialog);
            }
        });
    }

    /**
     * Hands the login to the game box app through a translucent relay activity; the action string
     * tells LoginRelayFragment whether to log in or to switch users.
     */
    private void startOauthActivity(Activity activity, String action) {
        FragmentLauncher.of(activity, OperateActivity.class)
                .to(LoginRelayFragment.class)
                .put("LoginRelayFragment.KEY_ACTION_OAUTH", action)
                .theme(Res.style("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    /**
     * Users that still need a login step go through OauthLogin; the others are already complete
     * and go straight to handleLoginResult as a success.
     */
    private void handleOauthLogin(OauthInfo info) {
        Activity activity = activityRef.get();
        if (Checks.isActivityAlive(activity)) {
            if (info.needsLogin()) {
                new OauthLogin().login(activity, info, new Callback<UserModel>() {
                    @Override
                    public void onResult(Result<UserModel> r) {
                        handleLoginResult(r);
                    }
                });
            } else {
                handleLoginResult(new Result<>(Result.SUCCESS, info.user));
            }
        } else {
            // Example: code 3 is not among the codes deliverResult keeps, so the caller receives
            // code 25 with the broken-state message.
            deliverResult(new Result<UserModel>(3,
                    false, Res.string("m4399_error_broken_state"), new UserModel()));
        }
    }

    /**
     * Also records the name in RecentUsers, which requestWebLogin later sends as the usernames
     * parameter.
     */
    private void saveUser(UserModel user) {
        SdkProvider.get().saveUser(user);
        RecentUsers.add(user.name);
    }

    private void deliverResult(Result<UserModel> r) {
        if (callback != null) {
            finished = true;
            UserModel user = r.data();
            int originalCode = r.code();
            int resultCode;
            // Maps codes: 0, 200 and 100 become 16; 18, 20, 22, 23, 26, 607 and 608 pass through
            // unchanged; every other code becomes 25. For example, a failed URL validation with
            // code 23 reaches the caller as 23, and code 3 reaches it as 25.
            if (originalCode != 0 && originalCode != 200 && originalCode != 100) {
                if (originalCode != 22 && originalCode != 18 && originalCode != 20
                        && originalCode != 23 && originalCode != 26
                        && originalCode != 607 && originalCode != 608) {
                    resultCode = 25;
                } else {
                    // Directly use the original error code
                    resultCode = r.code();
                }
            } else {
                resultCode = 16;
            }

            // Codes 607 and 608 are always reported as failures, even when the source result
            // claims success.
            boolean succeed = resultCode != 607 && resultCode != 608 && r.isSuccess();
            // Clearing the field before calling out means a callback that starts a new flow keeps
            // its newly stored callback, and a repeated delivery only logs a warning.
            Callback<UserModel> cb = callback;
            callback = null;
            cb.onResult(new Result<UserModel>(resultCode, succeed, r.message(), user));

            // Post login results.
            setChanged();
            // Observers receive the user after the caller has been told, for every delivered
            // result, failures included.
            notifyObservers(user);
        } else {
            Logger.warn("WARNING: Login callback is NULL!");
        }
    }

    /**
     * The page is headed by the title set by the last login or switch.
     */
    final void openLoginWeb(Activity activity, String url) {
        FragmentLauncher.of(activity, OperateActivity.class)
                .to(LoginWebFragment.class)
                .title(title)
                .url(url)
                .start();
    }

    /**
     * Shows the user's greeting in a top banner after a delay; any failure, including a cleared
     * activity reference, is swallowed by the catch below.
     */
    private void showGreeting(UserModel user) {
        try {
            final TextView greeting = (TextView) ViewUtils.findView(Res.id("m4399_ope_banner_login_greeting"));
            greeting.setText(user.greeting);
            greeting.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public boolean onPreDraw() {
                    // Runs once: the listener removes itself, left-aligns a greeting that wraps
                    // onto several lines, and returns false, which cancels that draw pass.
                    greeting.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (greeting.getLineCount() > 1) {
                        greeting.setGravity(Gravity.LEFT);
                    }
                    return false;
                }
            });
            final BannerToast toast = BannerToast.create().view(greeting)
                    .gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .style(android.R.style.Animation_Toast)
                    .width(activityRef.get().getResources()
                            .getDimensionPixelOffset(Res.dimen("m4399_ope_login_banner_width")))
                    .duration(1000L);

            // Posted on the main looper after a 1000 ms delay, then the banner is shown for 3000
            // ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.show(3000L);
                }
            }, 1000L);
        } catch (Throwable e) {
            // Failures of the greeting banner are ignored.
        }
    }

    static AccountLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Failures go straight to the caller; successes are saved first and delivered only by
     * finishLogin, once the ID-card checks allow it.
     */
    private void handleLoginResult(Result<UserModel> r) {
        if (!r.isSuccess()) {
            deliverResult(r);
        } else {
            UserModel user = r.data();
            lastResult = r;
            saveUser(user);

            // ID-card state 3 or 4 together with validate state 1 finishes at once and marks
            // verification as pending. Any other combination runs verifyIdCard, which toasts an
            // error, or finishes only when VerifyChecks reports a pass, so other outcomes leave
            // the result waiting.
            if ((user.idCardState == 3
                    || user.idCardState == 4) &&
                    user.validateState == 1) {
                finishLogin();
                SdkProvider.get().accountStore().setVerifyPending(true);
            } else {
                SdkProvider.get().accountStore().setVerifyPending(false);
                SdkProvider.get().accountStore().verifyIdCard(user, new Callback<IdCardResult>() {
                    @Override
                    public void onResult(Result<IdCardResult> r) {
                        if (VerifyChecks.hasError(r)) {
                            ToastUtil.show(r.message());
                        } else if (VerifyChecks.isPassed(r)) {
                            finishLogin();
                        }
                    }
                });
            }
        }
    }

    /**
     * Example: with login type "4399" and the flag switched off by disableQuickLogin this returns
     * false; with type "phone" or "quick" it returns true whatever the flag says.
     */
    boolean isQuickLoginEnabled() {
        String loginType = Prefs.getString("key_login_type", "4399");
        boolean inUse = "phone".equals(loginType)
                || "quick".equals(loginType);
        return inUse || Prefs.getBoolean("Login.KEY_USE_QUICK_LOGIN", true);
    }

    void disableQuickLogin() {
        Prefs.putBoolean("Login.KEY_USE_QUICK_LOGIN", false);
    }

    /**
     * Entry for a normal login: stores the flow state, shows a loading dialog and asks the server
     * for web login info, including the current user's state.
     */
    void login(final Activity activity, int loginMode, Callback<UserModel> callback) {
        finished = false;
        activityRef = new WeakReference<>(activity);
        this.loginMode = loginMode;
        this.title = Res.string("m4399_ope_account_login");
        this.callback = callback;
        final Dialog dialog = LoadingDialogs.create(activity, Res.string("m4399_ope_loading"));

        final OauthRequester requester = new OauthRequester();
        requester.requestWebLogin(true, new Callback<OauthInfo>() {
            @Override
            public void onResult(Result<OauthInfo> r) {
                if (!r.isSuccess()) {
                    deliverResult(new Result<UserModel>(r));
                } else {
                    OauthInfo info = r.data();

                    // The server already has this user logged in, so the result is re-coded as 20
                    // and treated as an authorization result.
                    if (info.isLoggedIn()) {
                        handleAuthResult(new Result<>(20,
                                r.isSuccess(), r.message(), r.data()));
                        dismissDialog(activity, dialog);
                        return;
                    }

                    // Route order: game-box-first configs require the game box app and only show a
                    // toast without it; otherwise the game box is used when it is installed and
                    // OAuth is enabled, then quick login, then the web page.
                    if (SdkProvider.get().serverConfig().options.gameBoxFirst) {
                        // Log in through the game center app, then return to the caller activity.
                        if (Checks.isGameBoxInstalled()) {
                            startOauthActivity(activity, "com.m4399.gamecenter.action.OAUTH");
                        } else {
                            ToastUtil.show(Res.string("m4399_ope_game_box_login"));
                        }
                    } else if (Checks.isGameBoxInstalled()
                            && SdkProvider.get().serverConfig().options.oauthEnabled) {
                        startOauthActivity(activity, "com.m4399.gamecenter.action.OAUTH");
                    } else if (isQuickLoginEnabled()) {
                        // Returns early because the quick flow and validateAndLogin dismiss the
                        // dialog themselves when they finish.
                        runAuthFlow(activity, dialog, requester, info);
                        return;
                    } else {
                        validateAndLogin(activity, dialog, info.mainUrl, info.backupUrl, requester);
                        return;
                    }
                }

                // Reached after a failed request, a game box route or the toast, none of which
                // dismiss the dialog elsewhere.
                dismissDialog(activity, dialog);
            }
        });
    }

    /** Starts the login again, for the pending callback and mode. */
    void restartLogin(Activity activity) {
        // Relies on the callback still being pending from an earlier login or switch; once a
        // result has been delivered the field is null.
        login(activity, loginMode, callback);
    }

    /**
     * Logs in with a stored user: asks the server for OAuth info using the user's state, runs
     * SecurityChecker, then continues as an OAuth login.
     */
    void loginWithUser(final Activity activity, UserModel user, int loginMode,
                       final Callback<UserModel> callback) {
        finished = false;
        activityRef = new WeakReference<>(activity);

        // An invalid user fails at once through the given callback, which is never stored, so
        // deliverResult is bypassed and observers are not notified.
        if (!user.isValid()) {
            callback.onResult(new Result<UserModel>(Result.FAILURE, user));
            return;
        }
        this.loginMode = loginMode;
        this.callback = callback;

        final OauthRequester requester = new OauthRequester();
        requester.requestOauth(user, new Callback<OauthInfo>() {
            @Override
            public void onResult(Result<OauthInfo> ro) {
                final OauthInfo info = ro.data();
                // A missing or invalid server user forces a logout of the current user, clearing
                // the local cache too, before the failure is delivered.
                if (info == null || !info.user.isValid()) {
                    AccountLogoutHelper.logoutUser(SdkProvider.get().user(), true);
                    deliverResult(new Result<UserModel>(ro, new UserModel()));
                    return;
                }

                SecurityChecker.verify(activity, new Callback<Void>() {
                    @Override
                    public void onResult(Result<Void> r) {
                        // On success the login continues; code 5 starts the full login screen; any
                        // other failure records a guest and logs the server user out without
                        // delivering a result.
                        if (r.isSuccess()) {
                            handleOauthLogin(info);
                        } else if (r.code() == 5) {
                            Launcher.startLogin(SdkProvider.get().context());
                        } else {
                            Tracker.recordLogin(false, new Guest());
                            AccountLogoutHelper.logoutUser(info.user, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the login window contents, keyed by device and current user state, and
     * passes the result straight to the caller.
     */
    void fetchLoginWindowInfo(Callback<LoginWindowInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkProvider.get().device());
        params.put("state", SdkProvider.get().user().state);
        params.put("key", "sdk_login_window");
        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/label-index.html")
                .params(params)
                .send(LoginWindowInfo.class, callback);
    }

    /**
     * Called after verification passes, or directly when verification is marked pending.
     */
    void finishLogin() {
        if (finished) {
            return;
        }

        UserModel user = SdkProvider.get().user();
        Tracker.recordLogin(user.isValid(), user.toUser());
        // Modes 21 to 24 are switches: the user captured by switchAccount is logged out without
        // clearing the local cache, and the switch callback is told whether the mode was 22.
        if (loginMode == 24
                || loginMode == 22
                || loginMode == 21
                || loginMode == 23) {
            AccountLogoutHelper.logoutUser(previousUser, false);
            SdkProvider.get().callbacks().onSwitchUserAccountFinished(
                    loginMode == 22, user.toUser());
        }

        SdkProvider.get().session().reset();
        deliverResult(lastResult);
        // The comment request runs only for a valid user, while the greeting and the session
        // monitor run in every case.
        if (user.isValid()) {
            SdkProvider.get().commentManager.checkAndRequest();
        }
        showGreeting(user);
        SessionMonitor.getInstance().setActive(true);
    }

    /**
     * Uses the same routing as login, but it keeps the previous user for finishLogin, and the web
     * login request omits the current state, with no already-logged-in check.
     */
    void switchAccount(final Activity activity, int loginMode,
                       Callback<UserModel> callback) {
        finished = false;
        activityRef = new WeakReference<>(activity);
        this.loginMode = loginMode;
        this.title = Res.string("m4399_ope_account_switch");
        this.previousUser = SdkProvider.get().user();
        this.callback = callback;

        if (SdkProvider.get().serverConfig().options.gameBoxFirst) {
            if (Checks.isGameBoxInstalled()) {
                startOauthActivity(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                ToastUtil.show(Res.string("m4399_ope_index_switch_account_msg"));
            }
        } else if (Checks.isGameBoxInstalled()
                && SdkProvider.get().serverConfig().options.oauthEnabled) {
            startOauthActivity(activity, "com.m4399.gamecenter.action.SWITCH_USER");
        } else {
            final Dialog dialog = LoadingDialogs.create(activity, Res.string("m4399_ope_loading"));

            final OauthRequester requester = new OauthRequester();
            requester.requestWebLogin(false, new Callback<OauthInfo>() {
                @Override
                public void onResult(Result<OauthInfo> r) {
                    // Unlike login, this callback dismisses the dialog itself on failure; on
                    // success the chosen flow dismisses it later.
                    if (!r.isSuccess()) {
                        deliverResult(new Result<UserModel>(r));
                        dismissDialog(activity, dialog);
                        return;
                    }

                    OauthInfo info = r.data();
                    if (isQuickLoginEnabled()) {
                        runAuthFlow(activity, dialog, requester, info);
                    } else {
                        validateAndLogin(activity, dialog, info.mainUrl, info.backupUrl, requester);
                    }
                }
            });
        }
    }

    /**
     * Valid OAuth data continues to handleOauthLogin. Otherwise the current user is logged out
     * while keeping the local cache, and the failure is delivered with an empty user.
     */
    void handleAuthResult(Result<OauthInfo> ro) {
        OauthInfo info = ro.data();

        if (info != null && info.user.isValid()) {
            handleOauthLogin(info);
        } else {
            AccountLogoutHelper.logoutUser(SdkProvider.get().user(), false);
            deliverResult(new Result<UserModel>(ro, new UserModel()));
        }
    }
}
