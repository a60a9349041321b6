/*
 * Parses a coupon-list response into a list that is itself the parsed model, keeping only coupons
 * whose threshold exceeds their face value.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.support.network.ResponseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理用户优惠券。
 */
public class CouponRepository {
    private CouponListParser coupons = new CouponListParser();

    static class CouponListParser extends ArrayList<Coupon> implements ResponseModel {
        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Success is judged by the "code" field in the body, not by the HTTP status passed in.
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            JSONArray resp = json.optJSONArray("result");
            // A missing or empty "result" array leaves the list as it was.
            if (resp == null || resp.length() <= 0) {
                return;
            }

            for (int i = 0; i < resp.length(); ++i) {
                Coupon c = new Coupon();
                c.parseJson(resp.optJSONObject(i));

                // 面值小于门槛才有效
                if (c.minRecharge > c.quota) {
                    add(c);
                }
            }
        }
    }
}
