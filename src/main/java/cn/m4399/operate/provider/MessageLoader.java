/*
 * Requests the latest-message endpoint with the device and the current user's state. It hands the
 * parsed JsonModel to the callback.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.JsonModel;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.support.network.HttpRequest;

/** Fetches the user's latest message (its "id" and content). */
public class MessageLoader {

    public void fetchLatest(Callback<JsonModel> callback) {
        HttpRequest.get()
                .url("https://m.sdk-api.example/openapiv2/message-latest.html")
                .param("device", SdkProvider.get().device())
                .param("state", SdkProvider.get().user().state)
                .send(JsonModel.class, callback);
    }
}
