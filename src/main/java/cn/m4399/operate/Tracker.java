package cn.m4399.operate;

import cn.m4399.operate.common.Logger;

/** Keeps the login state the SDK reports. */
public class Tracker {

    public static void recordLogin(boolean loggedIn, i user) {
        Prefs.putString("Tracker.last_login", loggedIn ? user.a() : "");
        Logger.log("login state: %s, %s", loggedIn, user);
    }
}
