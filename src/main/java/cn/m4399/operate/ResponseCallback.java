/*
 * Callback that receives an action, a flavour, a ResponseState and a JSON message.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 回调接口
 */
public interface ResponseCallback {
    void onResponse(String action, String flavour, ResponseState success, JSONObject message);
}
