package cn.m4399.operate;

import org.json.JSONObject;

/** Checks that a server answer carries the expected values. */
public class JsonChecker {

    private final JSONObject expected = new JSONObject();
    private String key;

    /** The number under this key must be the value. */
    public JsonChecker expect(int value, String key) {
        return put(key, value);
    }

    /** The text under this key must be the value. */
    public JsonChecker expect(String value, String key) {
        return put(key, value);
    }

    /** This key must be there, and neither null nor false. */
    public JsonChecker key(String key) {
        this.key = key;
        return this;
    }

    private JsonChecker put(String key, Object value) {
        try {
            expected.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public boolean check(JSONObject json) {
        if (json == null) {
            return false;
        }
        if (key != null && (json.isNull(key) || Boolean.FALSE.equals(json.opt(key)))) {
            return false;
        }
        java.util.Iterator<String> keys = expected.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            if (!String.valueOf(expected.opt(name)).equals(json.optString(name, null))) {
                return false;
            }
        }
        return true;
    }
}
