package cn.m4399.operate;

import android.text.TextUtils;

import java.util.Arrays;

/** The messages the user has read, by id. */
public class ReadRecord {

    private static final String KEY = "ReadRecord.ids";

    public boolean contains(String id) {
        return Arrays.asList(TextUtils.split(Prefs.getString(KEY, ""), ",")).contains(id);
    }

}
