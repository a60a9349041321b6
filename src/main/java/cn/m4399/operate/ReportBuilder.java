/*
 * Builds one JSON report by adding fields to a shared object through chained put calls. build then
 * adds SDK, app and device sections and wraps everything with a millisecond timestamp. JSON errors
 * are printed, not thrown, and every put returns the builder, so the chain keeps going after a bad
 * field.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.account.verify.carrier.CarrierConfig;
import cn.m4399.operate.account.verify.carrier.CarrierInfo;
import cn.m4399.operate.common.AppUtils;
import cn.m4399.operate.common.DeviceInfo;
import cn.m4399.operate.common.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {
    private final JSONObject json = new JSONObject();

    public ReportBuilder putResult(Result<?> response) {
        try {
            // data is turned into text with String.valueOf, so a null data appears as "null"
            // instead of being left out.
            json.put("result", new JSONObject()
                    .put("code", response.code())
                    .put("success", response.isSuccess())
                    .put("message", response.message())
                    .put("data", String.valueOf(response.data())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ReportBuilder putSubject(String subject) {
        return putString("subject", subject);
    }

    public ReportBuilder putValue(String key, Object value) {
        try {
            // A string is tried as a JSON object; a string that is not one, such as "abc", fails
            // to parse, and the catch stores it as plain text instead. Null becomes an empty
            // string, and other objects become their string form.
            json.put(key, value == null ? "" :
                    value instanceof JSONObject ? value :
                            value instanceof String ? new JSONObject(String.valueOf(value)) :
                                    String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                json.put(key, String.valueOf(value));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return this;
    }

    public ReportBuilder putString(String key, String value) {
        // Empty keys and null values are skipped, unlike putValue, which stores null as an empty
        // string.
        if (!TextUtils.isEmpty(key) && value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public ReportBuilder putGameInfo(String name, String version, String carrier, String genuineChk) {
        try {
            json.put(
                    "", new JSONObject()
                            .put("name", name)
                            .put("version", version)
                            .put("appId", genuineChk)
                            .put("carrier", CarrierInfo.nameOf(carrier))
                            .put("", String.valueOf(Checksum.of(carrier.getBytes())))
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * build changes the same object each time, so calling it twice overwrites the sections and
     * gives a new timestamp.
     */
    public JSONObject build() {
        try {
            json.put("sdk", new JSONObject().put("versionName", "2.5.0").put("versionCode", 70))
                    .put("app", new JSONObject()
                            .put("clientId", CarrierConfig.instance().clientId())
                            .put("pkgName", AppUtils.packageName())
                            .put("versionName", AppUtils.versionName())
                            .put("versionCode", AppUtils.versionCode())
                    )
                    .put("device", new JSONObject()
                            .put("platform", "Android")
                            .put("model", DeviceInfo.model)
                            .put("version", DeviceInfo.osVersion)
                            .put("apiLevel", DeviceInfo.apiLevel)
                            .put("carrier", CarrierInfo.name())
                            .put("", String.valueOf(Checksum.of(CarrierInfo.code().getBytes())))
                    );

            return new JSONObject().put("", System.currentTimeMillis())
                    .put("", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building fails, in which case the caller gets an empty object.
        return new JSONObject();
    }
}
