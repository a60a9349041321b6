/*
 * Fetches the user's settings from the server and turns them into six display items, each with a
 * hidden flag. fetchUserSettings sends the device, the session state, the stored login type and a
 * fixed top_bar flag. It hands the result to the caller and then routes any failure to
 * AccountHelper.handleAuthError. UserSettingsResponse decides whether the response succeeded and
 * parses the body. Each object present becomes a SettingItem, whose action string tells the dialog
 * what a click does.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UserSettings {
    static void fetchUserSettings(final Activity context,
                                  final Callback<UserSettingsResponse> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("device", SdkProvider.get().device());
        parameters.put("state", SdkProvider.get().user().state);
        // The login type is read from Prefs under "key_login_type", falling back to "4399" when
        // nothing is stored.
        parameters.put("source", Prefs.getString("key_login_type", "4399"));
        parameters.put("top_bar", "1");

        HttpRequest.get().url("https://api.platform.example/openapiv2/oauth-userSetting.html")
                .params(parameters)
                .send(UserSettingsResponse.class, new Callback<UserSettingsResponse>() {
                    @Override
                    public void onResult(Result<UserSettingsResponse> result) {
                        // The caller's callback always runs first. On failure the auth error
                        // handler then runs with the same code and message, so a caller's toast or
                        // dismiss happens before it.
                        callback.onResult(result);
                        if (!result.isSuccess()) {
                            AccountHelper.handleAuthError(context, result.code(), result.message());
                        }
                    }
                });
    }

    static class UserSettingsResponse implements ResponseModel {
        /**
         * After parse, every item is non-null. An item whose JSON object is absent keeps null
         * fields, and its matching hidden flag is true.
         */
        SettingItem
                phone, idCard, protocol, privacy,
                password, cancel;
        boolean
                phoneHidden, idCardHidden, protocolHidden, privacyHidden,
                passwordHidden, cancelHidden;

        @Override
        public boolean isSuccess(int code, JSONObject origin) {
            // Success is judged by JsonChecker, configured with key "result" and an expected 200
            // under "code".
            return new JsonChecker().key("result").expect(200, "code")
                    .check(origin);
        }

        @Override
        public void parse(JSONObject data) {
            // Example: a body without "idcard", or with a non-object value there, gives an empty
            // idCard and sets idCardHidden to true. The other five keys follow the same pattern,
            // with "protocol2" feeding privacy.
            JSONObject cardJson = data.optJSONObject("idcard");
            idCard = new SettingItem();
            if (cardJson == null) {
                idCardHidden = true;
            } else {
                idCard.parse(cardJson);
            }

            JSONObject protocolJson = data.optJSONObject("protocol");
            protocol = new SettingItem();
            if (protocolJson == null) {
                protocolHidden = true;
            } else {
                protocol.parse(protocolJson);
            }

            JSONObject privacyJson = data.optJSONObject("protocol2");
            privacy = new SettingItem();
            if (privacyJson == null) {
                privacyHidden = true;
            } else {
                privacy.parse(privacyJson);
            }

            JSONObject phoneJson = data.optJSONObject("phone");
            phone = new SettingItem();
            if (phoneJson == null) {
                phoneHidden = true;
            } else {
                phone.parse(phoneJson);
            }

            JSONObject cancelJson = data.optJSONObject("cancel");
            cancel = new SettingItem();
            if (cancelJson == null) {
                cancelHidden = true;
            } else {
                cancel.parse(cancelJson);
            }

            JSONObject passwordJson = data.optJSONObject("password");
            password = new SettingItem();
            if (passwordJson == null) {
                passwordHidden = true;
            } else {
                password.parse(passwordJson);
            }
        }
    }

    static class SettingItem {
        String label, statusLabel, action, url, toast, urlTitle;

        /**
         * optString yields an empty string for a missing key. So an absent "action" matches none
         * of "url", "toast" or "disable": the row stays enabled but does nothing on click.
         */
        void parse(JSONObject data) {
            label = data.optString("label");
            statusLabel = data.optString("status_label");
            action = data.optString("action");
            url = data.optString("url");
            toast = data.optString("toast");
            urlTitle = data.optString("url_title");
        }
    }
}
