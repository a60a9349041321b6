package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The names that logged in on this device, the latest first, for the login page. */
class RecentUsers {

    private static final String KEY = "RecentUsers.names";
    private static final int MAX = 5;

    static void add(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        List<String> names = new ArrayList<>(Arrays.asList(TextUtils.split(names(), ",")));
        names.remove(name);
        names.add(0, name);
        Prefs.putString(KEY, TextUtils.join(",", names.subList(0, Math.min(MAX, names.size()))));
    }

    static String names() {
        return Prefs.getString(KEY, "");
    }
}
