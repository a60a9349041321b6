package cn.m4399.operate.provider;

/** The login session: when it started. */
public class Session {

    private long startedAt;

    public void reset() {
        startedAt = System.currentTimeMillis();
    }
}
