/*
 * Runs the user-center web page in a rounded panel and bridges its buttons to native screens.
 * onViewCreated exposes UserCenterJsInterface as personalCenter and subscribes to user changes.
 * After each page load it checks whether the latest message is unread and, if so, shows the page's
 * red dot. A user change calls the page's userRefresh script, and onDestroy removes the observer
 * and makes the float ball visible. The page calls bridge methods off the main thread, so most
 * methods that open screens first check that the activity is alive and then post the work with
 * runOnUiThread.
 */
package cn.m4399.operate.extension.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.JsonModel;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.ReadRecord;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.component.CustomerService;
import cn.m4399.operate.provider.MessageLoader;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.ServerConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.toolkit.Checks;
import cn.m4399.operate.toolkit.GameBoxInfo;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterFragment extends BaseCornerFragment implements Observer {

    /**
     * Asynchronous. On failure nothing happens; on success the latest message id is looked up in
     * ReadRecord and, if it is absent, the page's msgRedDotVisible script runs.
     */
    private void refreshMsgRedDot() {
        new MessageLoader().fetchLatest(new Callback<JsonModel>() {
            @Override
            public void onResult(Result<JsonModel> response) {
                if (!response.isSuccess()) return;
                String latest = response.data().json().optString("id");
                if (!new ReadRecord().contains(latest)) {
                    alWebView.loadJs("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in onViewCreated, so update is no longer called once the
        // fragment is destroyed.
        SdkProvider.get().removeUserObserver(this);
        SdkProvider.get().floatBall().setVisible(true);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alWebView.addJsInterface(new UserCenterJsInterface(), "personalCenter");

        // Paired with removeUserObserver in onDestroy.
        SdkProvider.get().addUserObserver(this);
        // Replaces the web view client so that every finished page load refreshes the red dot.
        alWebView.setWebViewClient(new AlWebViewClient(getActivity(), alWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshMsgRedDot();
            }
        });

        // The native web view from the layout, looked up by id so a touch listener can be
        // attached.
        View webView = findView(Res.id("m4399_native_webview"));
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SdkProvider.get().floatBall().dismissTips();
                // Returning false lets the web view still handle the touch; the touch only
                // dismisses the float ball tips first.
                return false;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (Checks.isActivityAlive(getActivity())) {
            // Closes all HTML dialogs before the base back handling runs.
            HtmlDialogHelper.closeHtmlDialog(getActivity());
        }
        return super.onBackPressed();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a UserModel argument triggers the page refresh; other notifications are ignored.
        if (arg instanceof UserModel) {
            alWebView.loadJs("javascript:window.userRefresh();");
        }
    }

    /**
     * Keep preserves the method names, because the page calls them by name through the
     * personalCenter bridge.
     */
    @Keep
    private class UserCenterJsInterface {
        @JavascriptInterface
        public void backPressed() {
            if (Checks.isActivityAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finish is posted to the UI thread because bridge calls arrive on another
                        // thread.
                        finish();
                    }
                });
            }
        }

        @JavascriptInterface
        public void circleItemClick(String params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // getInt throws when tid is missing or not a number, so nothing opens and the
                // error is only logged.
                final int tid = jsonObject.getInt("tid");
                if (Checks.isActivityAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the thread with the circle id from the server config and a
                            // fixed source tag.
                            new GameBoxRouter().circleThread(
                                            tid,
                                            SdkProvider.get()
                                                    .serverConfig()
                                                    .circle.id,
                                            "extra_user_center_dialog")
                                    .open(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void creatorCenterClick() {
            if (!Checks.isActivityAlive(getActivity())) return;
            if (!TextUtils.isEmpty(GameBoxInfo.version()) && GameBoxInfo.compare(GameBoxInfo.version(), "6.6.0.0") < 0) {
                SdkProvider.get().promptGameBoxUpgrade(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxRouter().creatorCenter().open(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public String device() {
            return SdkProvider.get().device();
        }

        @JavascriptInterface
        public void dynamicClick() {
            if (Checks.isActivityAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxRouter().dynamic().open(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public String gameKey() {
            return SdkProvider.get().getConfig().getKey();
        }

        @JavascriptInterface
        public String gameUnion() {
            PayConfig setting = RechargeManager.getInstance().getConfig();
            // Returns an empty string when RechargeManager has no pay config yet.
            if (setting == null) return "";
            return setting.gameUnion;
        }

        @JavascriptInterface
        public void giftClick(String source) {
            try {
                JSONObject jsonObject = new JSONObject(source);
                // A missing action key passes an empty string to the gift route.
                final String sourceString = jsonObject.optString("action");
                if (Checks.isActivityAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GameBoxRouter().gift(sourceString).open(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Always reports that there are no new coupons.
            return false;
        }

        @JavascriptInterface
        public void itemClick(String source) {
            try {
                JSONObject jsonObject = new JSONObject(source);
                final String sourceString = jsonObject.optString("source");
                if (Checks.isActivityAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameBoxRouter page;
                            // Chooses the target from source. Strategy and circle build a router
                            // page that is opened after the switch, service and coupon open their
                            // own screens and return, and any other value does nothing. For
                            // example, {"source":"circle"} opens the circle page.
                            switch (sourceString) {
                                case "strategy":
                                    page = new GameBoxRouter().strategy();
                                    break;
                                case "circle":
                                    page = new GameBoxRouter().circle();
                                    break;
                                case "service":
                                    // The service URL and config come from the same JSON the page
                                    // sent.
                                    new CustomerService().open(getActivity(),
                                                    jsonObject.optString("serviceUrl"),
                                                    jsonObject.optJSONObject("config"));
                                    return;
                                case "coupon":
                                    new CouponDialog(getActivity(),
                                                    SdkProvider.get().serverConfig().coupon.url,
                                                    "",
                                                    false)
                                            .show();
                                    return;
                                default:
                                    return;
                            }
                            // Reached only by the strategy and circle cases, so page is always set
                            // here.
                            page.open(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void personalSettingClick() {
        }

        @JavascriptInterface
        public void qaClick() {

            if (Checks.isActivityAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxRouter().qa().open(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void recommendItemClick(String params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String title = jsonObject.optString("name");
                final String recommendItemUrl = jsonObject.optString("url");
                // Defaults to 0 when the page sends no id.
                final int id = jsonObject.optInt("id");

                if (!Checks.isActivityAlive(getActivity())) {
                    return;
                }

                // When the router action is unsupported, the recommendation opens as a web page
                // dialog at its url; otherwise the game detail opens by id.
                if (!GameBoxRouter.isActionSupported("com.m4399.gamecenter.action.ROUTER")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new WebPageDialog(getActivity(), title, recommendItemUrl).show();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GameBoxRouter().gameDetail(id).open(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            ServerConfig config = SdkProvider.get().serverConfig();
            // Opens nothing when customer service is disabled in the server config.
            if (config.customerService.enabled) {
                new CustomerService().open(getActivity(), config.customerService.url, null);
            }
        }

        @JavascriptInterface
        public void switchAccount() {
            if (!Checks.isActivityAlive(getActivity())) {
                return;
            }
            // Shows a toast only when switching is not currently allowed and the server also
            // limits switching; if either condition is false, the account switch goes ahead.
            if (!Checks.isSwitchAllowed()
                    && SdkProvider.get().serverConfig().account.switchLimited) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(Res.string("m4399_ope_index_switch_account_msg"));
                    }
                });
            } else {
                // The switch result is ignored; the empty callback only satisfies the call.
                AccountHelper.switchAccount(getActivity(), 22, new Callback<UserModel>() {
                    @Override
                    public void onResult(Result<UserModel> response) {
                    }
                });
            }
        }

        @JavascriptInterface
        public void toolItemClick(final String toolsExts) {
            if (Checks.isActivityAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing happens inside the posted runnable, so malformed input is
                            // caught and logged there.
                            JSONObject jsonObject = new JSONObject(toolsExts);
                            int id = jsonObject.optInt("id");
                            final String toolsTitle = jsonObject.optString("title");
                            final String toolsUrl = jsonObject.optString("url");
                            // The tool's url serves as both the route url and the tool url, and
                            // its title serves as the page title.
                            new GameBoxRouter().withUrl(toolsUrl)
                                    .withTool(id, toolsTitle, toolsUrl)
                                    .withTitle(toolsTitle)
                                    .open(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public String udId() {
            return SdkProvider.get().udid();
        }

        @JavascriptInterface
        public String user() {
            // Returns the current user's fields as a JSON string; if a put fails partway, the
            // fields added so far are still returned.
            UserModel user = SdkProvider.get().user();
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", user.uid);
                obj.put("accessToken", user.accessToken);
                obj.put("state", user.state);
                obj.put("avatar", user.avatar);
                obj.put("nick", user.nick);
                obj.put("name", user.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void vipClick() {
            if (!Checks.isActivityAlive(getActivity())) {
                return;
            }
            // The same version gate as creatorCenterClick, but it routes to the VIP page instead.
            if (!TextUtils.isEmpty(GameBoxInfo.version()) && GameBoxInfo.compare(GameBoxInfo.version(), "6.6.0.0") < 0) {
                SdkProvider.get().promptGameBoxUpgrade(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxRouter().vip().open(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void websiteClick() {
            if (Checks.isActivityAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxRouter().website().open(getActivity());
                    }
                });
            }
        }

        @JavascriptInterface
        public void alHtmlClick(String source) {
            try {
                JSONObject json = new JSONObject(source);
                final String title = json.optString("name");
                final String url = json.optString("url");
                // The dialog is a plain web page unless the flag is true.
                final boolean isReportViolationType = json.optBoolean("isReportViolationType", false);
                // The activity is read once, so the liveness check and the runnable use the same
                // instance.
                final FragmentActivity activity = getActivity();
                if (Checks.isActivityAlive(activity)) {
                    // Report pages get the SDK version appended as a query parameter and no extra
                    // params, while plain pages load the url as given.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (isReportViolationType
                                    ? new ReportViolationDialog(activity,
                                    null, title,
                                    UrlUtils.appendQuery(url, "sdk_version=" + SdkProvider.getVersion()))
                                    : new WebPageDialog(activity, title, url)).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
