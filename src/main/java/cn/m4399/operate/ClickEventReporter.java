/*
 * Reports click events to two endpoints. reportEvent first adds the user's VIP level and uid to
 * the extension JSON when a user is present. It then sends the flattened fields by GET on one
 * background thread. Last, it sends a signed POST at most once a day for each event id and
 * extension string, and records each successful POST in Prefs. The signature covers the sorted
 * parameters, the URL's last path segment, a seconds timestamp and a key.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.VoidResponse;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击事件上报工具类
 */
public class ClickEventReporter {
    /**
     * Created on the first postEvent call and reused after that, so the GET reports run one at a
     * time in the order they were submitted.
     */
    private static ExecutorService executor;

    /**
     * 参数拼接&加签
     *
     * @param params  参数列表
     * @param url     接口地址
     */
    private static Map<String, String> signParams(Map<String, String> params, String gameKey, String url) {
        //获取当前时间戳(秒级)
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        // Keys are sorted in plain string order, so the signed string does not depend on the order
        // of the map passed in.
        Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }

        });

        treeMap.putAll(params);
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = treeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        // The prefix keeps its leading slash, so for the collect URL it is
        // "/collect-clickevent.html". With params {extend=x, event_id=5, device=d} the tail is
        // "device=d&event_id=5&extend=x".
        String des = url.substring(url.lastIndexOf("/")).toLowerCase() +
                "&" +
                time +
                "&" +
                gameKey +
                "&" +
                sb.toString();
        // The sign is only the ten digest characters at positions 10 to 19. time and sign are
        // added after signing, so neither is part of the signed string.
        String sign = DigestUtil.hash(des).substring(10, 20);

        treeMap.put("time", time);
        treeMap.put("sign", sign);

        return treeMap;
    }

    /**
     * 点击事件上报
     */
    public static void report(int eventId) {
        reportEvent(eventId, "");
    }

    /**
     * 点击事件上报
     *
     * @param eventId 点击事件ID号
     * @param extend  非必要的扩展数据，默认会加上UID，其他自定义数据，无则填 ""
     */
    public static void reportEvent(int eventId, String extend) {
        try {
            JSONObject extendJson = new JSONObject();
            // An extend that is not valid JSON throws here. That skips the user fields and the GET
            // report, but the daily POST below still runs with the raw extend.
            if (!TextUtils.isEmpty(extend)) {
                extendJson = new JSONObject(extend);
            }
            UserModel user = SdkProvider.get().user();
            if (user != null) {
                JSONObject vip = new JSONObject();
                vip.put("level", user.level);
                extendJson.put("vip", vip);
                extendJson.put("uid", user.uid);
                // extend is replaced only when a user exists, so the daily record key and the POST
                // value include the uid and VIP level only in that case.
                extend = String.valueOf(extendJson);
            }
            postEvent(eventId, extendJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ClickEventRecord record = new ClickEventRecord(eventId, extend);
        // isReported is true when today's date is already stored for this event and extend, so
        // later calls on the same day skip the POST.
        if (!record.isReported()) {
            Map<String, String> params = new HashMap<>();
            params.put("event_id", eventId + "");
            params.put("device", SdkProvider.get().device());
            params.put("extend", extend);
            HttpRequest.post()
                    .url("https://api.example/openapiv2/collect-clickevent.html")
                    .params(signParams(params, "", "https://api.example/openapiv2/collect-clickevent.html"))
                    .send(CollectResponse.class, new Callback<CollectResponse>() {
                        @Override
                        public void onResult(Result<CollectResponse> response) {
                            // Only a successful result with code 200 marks the day as done.
                            // Failures leave the record unsaved, so the next call tries again.
                            if (response.isSuccess() && response.code() == 200) {
                                record.save();
                            }
                        }
                    });
        }
    }

    /**
     * 点击事件单上报
     *
     * @param eventId 点击事件对应编号
     * @param data    非必要的扩展数据，展开后作为参数上报
     */
    private static void postEvent(int eventId, JSONObject data) {
        final Map<String, String> params = new HashMap<>();
        // Flattening runs first, so event_id and device, put afterwards, overwrite any extension
        // keys with the same names.
        flattenJson(data, params);
        params.put("event_id", eventId + "");
        params.put("device", SdkProvider.get().device());
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest.get()
                        .url(SdkProvider.get().serverConfig().urls.clickEvent)
                        .params(params)
                        .send(VoidResponse.class, null);
            }
        });
    }

    /**
     * 解析为一级json格式
     *
     * @param data 需要解析的数据
     */
    private static void flattenJson(JSONObject data, Map<String, String> flatten) {
        if (data.length() > 0) {
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = data.optString(key);
                // A value containing a brace is tried as an object, and its keys are merged into
                // the top level while the parent key is dropped: {"vip":{"level":3},"uid":"u"}
                // becomes level=3 and uid=u. A value that fails to parse is kept as its string.
                if (value.contains("{")) {
                    try {
                        JSONObject nestData = new JSONObject(value);
                        flattenJson(nestData, flatten);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        flatten.put(key, value);
                    }
                } else {
                    flatten.put(key, value);
                }
            }
        }
    }

    /**
     * 点击事件记录
     */
    private static class ClickEventRecord {
        int eventId;
        String data;
        String date;
        /**
         * count stays 1, so the stored value is the date followed by "#1".
         */
        int count = 1;

        ClickEventRecord(int eventId, String data) {
            this.eventId = eventId;
            this.data = data;
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        }

        private void save() {
            Prefs.putString("sdk_click_event_" + eventId + data, date + "#" + count);
        }

        boolean isReported() {
            String dateWithCount = Prefs.getString("sdk_click_event_" + eventId + data, "");
            // A stored value without "#" counts as not reported. This includes the default
            // returned when no key has been saved.
            if (TextUtils.indexOf(dateWithCount, "#") != -1) {
                String dateStored = dateWithCount.split("#")[0];
                return TextUtils.equals(dateStored, date);
            } else {
                return false;
            }
        }
    }

}
