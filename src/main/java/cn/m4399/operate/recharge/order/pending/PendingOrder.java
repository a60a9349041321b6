package cn.m4399.operate.recharge.order.pending;

import org.json.JSONObject;

/** The pending order of one user, kept as the pay config's order option says. */
public class PendingOrder {

    public final String uid;
    public final JSONObject option;

    public PendingOrder(String uid, JSONObject option) {
        this.uid = uid;
        this.option = option;
    }
}
