package cn.m4399.operate.support.network;

import org.json.JSONObject;

/** A server answer: whether it is a success, and its data parsed from the answer's JSON. */
public interface ResponseModel {

    boolean isSuccess(int code, JSONObject json);

    void parse(JSONObject json);
}
