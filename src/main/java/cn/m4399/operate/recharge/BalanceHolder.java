/*
 * Keeps the most recent balance response; reset swaps in a fresh parser, so the amount goes back
 * to -1 and the expiry back to 0.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * 余额数据。
 */
class BalanceHolder {
    private BalanceParser summary = new BalanceParser();

    void reset() {
        summary = new BalanceParser();
    }

    static class BalanceParser implements ResponseModel {
        long cacheExpiry;
        /**
         * -1 marks an amount that has not been loaded.
         */
        double availableAmount = -1;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Success needs HTTP 200 and the checker's expectation on the "success"/"stat" fields.
            return code == 200 && new JsonChecker()
                    .expect("success", "stat")
                    .check(json);
        }

        @Override
        public void parse(JSONObject json) {
            JSONObject resp = json.optJSONObject("amount");
            if (resp != null) {
                availableAmount = resp.optDouble(
                        "u_avallable_amount", -1.0
                );
                // 缓存 5 分钟
                cacheExpiry = System.currentTimeMillis() + 5 * 60 * 1000;
            } else {
                // A missing "amount" object gives 0 rather than -1 and leaves cacheExpiry
                // unchanged.
                availableAmount = 0;
            }
        }
    }
}
