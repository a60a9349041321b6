/*
 * Holds one platform user read from a server answer. HttpRequest.send builds it through its
 * no-argument constructor, asks isSuccess, and only then calls parse, which hands the "result"
 * object to parseUser. Every string field starts as "", so a fresh model such as the one
 * SdkProvider.init creates is not valid until a parse fills uid and state.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.ModelStore;
import cn.m4399.operate.i;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

import java.io.Serializable;

/** The platform user, as the server's oauth answers give it under "result". */
public class UserModel implements ResponseModel, Serializable {

    public String state = "";
    public String code = "";
    public String name = "";
    public String nick = "";
    public String uid = "";
    public String phone = "";
    public String server = "";
    public String avatar = "";
    public String accessToken = "";
    public String accountType = "";
    public String greeting = "";
    public boolean idChecked;
    public boolean idCheckedReal;
    public int idCardState;
    /**
     * Starts at -1, the same value parseUser falls back to when "phone_bound" is missing, so an
     * unparsed model and an answer without the key look alike.
     */
    public int phoneBound = -1;
    public boolean idCardEditable;
    public int validateState;
    public int level;

    /** A user is valid once the server has given it a uid and a state. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, and optString gives "" for a missing key, so
        // an answer lacking either "uid" or "state" yields an invalid user, which SdkProvider.init
        // then logs out.
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    /** Clears the stored copy. */
    public void clear() {
        ModelStore.clear(UserModel.class);
    }

    /** The user as the game sees it. */
    public i toUser() {
        return new i(uid, name, nick, state);
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        // parse runs only after isSuccess has found a "result" object, so on that path parseUser
        // never gets null.
        parseUser(json.optJSONObject("result"));
    }

    /** Reads the fields of one user object. */
    public void parseUser(JSONObject user) {
        // optString returns "" for a missing key and text for a non-string value, so each field is
        // overwritten on every parse rather than kept from an earlier one.
        state = user.optString("state");
        code = user.optString("code");
        name = user.optString("username");
        nick = user.optString("nick");
        uid = user.optString("uid");
        phone = user.optString("bindedphone");
        server = user.optString("server_serial");
        avatar = user.optString("avatar");
        accessToken = user.optString("access_token");
        accountType = user.optString("account_type");
        greeting = user.optString("hello");
        idChecked = user.optBoolean("id_checked");
        idCheckedReal = user.optBoolean("id_checked_real");
        idCardState = user.optInt("idcard_state");
        phoneBound = user.optInt("phone_bound", -1);
        idCardEditable = user.optBoolean("idcard_editable");
        validateState = user.optInt("validate_state");
        level = user.optInt("level");
    }

    @Override
    public String toString() {
        // Only uid, name and state go into the text, so the access token and phone never appear in
        // it.
        return "UserModel{" + uid + ", " + name + ", " + state + "}";
    }
}
