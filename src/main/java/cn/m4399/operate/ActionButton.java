package cn.m4399.operate;

import org.json.JSONObject;

/** A button a server answer describes: its text and its action. */
public class ActionButton {

    public String name = "";
    public String action = "";

    /** Reads the button; a missing one keeps empty text and action. */
    public ActionButton parse(JSONObject json) {
        if (json != null) {
            name = json.optString("name");
            action = json.optString("action");
        }
        return this;
    }
}
