/*
 * Holds one coupon's fields, filled from a JSON node by parseJson, plus a toString for logging.
 */
package cn.m4399.operate.recharge.coupon;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class Coupon {
    public String couponId;
    // 优惠券名称
    public String name;
    // 优惠券面值
    public int quota;
    // 优惠券门槛
    public int minRecharge;
    // 过期时间
    public String expireTime;
    // 限制的游戏
    public String limitGames;
    // 使用状态
    public int status;
    // 过期时间戳
    public long expireAt;
    public int iconType;
    // 商品优惠券标签
    public String iconTitle;

    /**
     * Missing keys give 0, 0L or the empty string (optString without a default also yields ""), so
     * no field is left null after parsing.
     */
    public void parseJson(JSONObject node) {
        couponId = node.optString("id", "");
        name = node.optString("name", "");
        quota = node.optInt("quota", 0);
        minRecharge = node.optInt("min_recharge");
        expireTime = node.optString("expire_time", "");
        limitGames = node.optString("limit_games", "");
        status = node.optInt("status");
        // expireAt is a numeric timestamp, read separately from the text expireTime.
        expireAt = node.optLong("expire");
        iconType = node.optInt("icon_type");
        iconTitle = node.optString("icon_title");
    }

    @NonNull
    @Override
    public String toString() {
        // expireAt and iconType are left out of this text.
        return "Coupon{" +
                "id='" + couponId + '\'' +
                ", name='" + name + '\'' +
                ", quota=" + quota +
                ", minRecharge=" + minRecharge +
                ", expireTime='" + expireTime + '\'' +
                ", limitGames='" + limitGames + '\'' +
                ", status=" + status +
                ", iconTitle=" + iconTitle +
                '}';
    }
}
