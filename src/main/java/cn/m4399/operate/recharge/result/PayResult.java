package cn.m4399.operate.recharge.result;

import cn.m4399.operate.common.Res;

/** A payment's outcome: code 0 is success, 1 cancelled; extra is its detail. */
public class PayResult {

    public final int code;
    public String extra;

    public PayResult(int code) {
        this.code = code;
    }

    public PayResult withDetail(int detail) {
        extra = Res.getString(detail);
        return this;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
