package cn.m4399.operate.recharge.order.pending;

import cn.m4399.operate.PayEnv;

/** Watches the pending orders of a payment environment while it runs. */
public class OrderPoller {

    private final PayEnv env;
    private boolean running;

    public OrderPoller(PayEnv env) {
        this.env = env;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
