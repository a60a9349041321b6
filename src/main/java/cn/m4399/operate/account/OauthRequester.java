/*
 * Wraps the OAuth server calls used by the login flows: fetching login info for a stored user or
 * for the web page, and probing the main and backup login URLs. Failures of the web login request
 * and of URL probes go to ErrorReporter before the caller's callback runs. validateMainAndBackup
 * chains two validateUrl calls, so the backup is probed only when the main URL fails.
 */
package cn.m4399.operate.account;

import android.os.Build;

import cn.m4399.operate.LogoutResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.Res;

import java.util.HashMap;
import java.util.Map;

class OauthRequester {

    /**
     * Sends the device, the user's state and the saved login type (defaulting to "4399"), and
     * passes the raw server result on.
     */
    void requestOauth(UserModel user, Callback<OauthInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkProvider.get().device());
        params.put("state", user.state);
        params.put("source", Prefs.getString("key_login_type", "4399"));
        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/oauth.html")
                .params(params)
                .send(OauthInfo.class, callback);
    }

    void validateUrl(final String tag, final String url, final Callback<Void> callback) {
        // Validation only runs above API 19.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The URL is fetched here; a failed fetch is reported with tag, URL, code and message,
            // and the callback gets only success or failure.
            HttpRequest.get()
                    .url(url)
                    .send(LogoutResult.class, new Callback<LogoutResult>() {
                                @Override
                                public void onResult(Result<LogoutResult> r) {
                                    if (!r.isSuccess()) {
                                        new ErrorReporter().tag(tag).url(url)
                                                .code(r.code()).message(r.message()).report();
                                    }
                                    callback.onResult(r.isSuccess() ? Result.SUCCESS
                                            : Result.FAILURE);
                                }
                            }
                    );
        } else {
            // Treat it as valid by default.
            callback.onResult(Result.SUCCESS);
        }
    }

    /**
     * withState adds the current user's state, which login requests and switchAccount does not;
     * recent user names and top_bar=1 are always sent.
     */
    void requestWebLogin(boolean withState, final Callback<OauthInfo> callback) {
        final Map<String, String> params = new HashMap<>();
        SdkProvider provider = SdkProvider.get();

        params.put("device", provider.device());
        params.put("usernames", RecentUsers.names());
        if (withState) {
            params.put("state", provider.user().state);
        }
        params.put("top_bar", "1");

        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/oauth.html")
                .params(params)
                .send(OauthInfo.class, new Callback<OauthInfo>() {
                    @Override
                    public void onResult(Result<OauthInfo> r) {
                        // Cancelled requests are not reported, but the callback still receives
                        // every result unchanged, cancellations included.
                        if (!r.isSuccess() && !r.isCancelled()) {
                            new ErrorReporter().tag("login.web.request_url")
                                    .code(r.code())
                                    .message(r.message())
                                    .params(params)
                                    .report();
                        }
                        callback.onResult(r);
                    }
                });
    }

    /**
     * Example: the main URL fails and the backup succeeds, so the callback gets success carrying
     * the backup URL. If both fail it gets code 23 with the URL error message, and on API 20 and
     * above each failed probe sends an error report.
     */
    void validateMainAndBackup(final String mainUrl, final String backupUrl,
                               final Callback<String> callback) {
        validateUrl("login.web.validate_main", mainUrl, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> r) {
                if (r.isSuccess()) {
                    // if mainUrl is ok, login with mainUrl
                    callback.onResult(new Result<>(Result.SUCCESS, mainUrl));
                } else {
                    // otherwise, validate the backupUrl.
                    validateUrl("login.web.validate_backup", backupUrl, new Callback<Void>() {
                        @Override
                        public void onResult(Result<Void> r) {
                            callback.onResult(r.isSuccess() ?
                                    new Result<>(Result.SUCCESS, backupUrl)
                                    : new Result<String>(23,
                                    false, Res.string("m4399_ope_account_url_error")));
                        }
                    });
                }
            }
        });
    }
}
