/*
 * Holds one process-wide flag, set through the single shared instance, telling whether a login
 * session is active.
 */
package cn.m4399.operate.account.session;

/** Whether a login session is running. */
public class SessionMonitor {

    private static final SessionMonitor INSTANCE = new SessionMonitor();

    private boolean active;

    public static SessionMonitor getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
