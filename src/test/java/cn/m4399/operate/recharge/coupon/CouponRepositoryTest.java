/*
 * Checks the coupon list parser: which coupons it keeps, that repeated parses append rather than
 * replace, and that success comes from the body's `code`.
 */
package cn.m4399.operate.recharge.coupon;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponRepositoryTest {

    @Test
    public void couponsAreKeptOnlyWhenTheThresholdIsAboveTheFaceValueAndAppended() throws Exception {
        CouponRepository.CouponListParser coupons = new CouponRepository.CouponListParser();
        // Coupon "a" is kept because 10 is above 5, "b" is dropped because 10 is not above 10, and
        // "c" has no `min_recharge` and is dropped.
        JSONObject list = new JSONObject("{\"code\":200,\"result\":[{\"id\":\"a\",\"quota\":5,\"min_recharge\":10},"
                + "{\"id\":\"b\",\"quota\":10,\"min_recharge\":10},{\"id\":\"c\",\"quota\":3}]}");
        // The HTTP status is 500, yet the body's code 200 makes this a success.
        assertTrue(coupons.isSuccess(500, list));
        coupons.parse(list);
        coupons.parse(list);
        // Two parses of one list append "a" twice, so index 1 is the second copy.
        assertEquals(2, coupons.size());
        assertEquals("a", coupons.get(1).couponId);
        // An empty result list adds nothing and removes nothing.
        coupons.parse(new JSONObject("{\"result\":[]}"));
        assertEquals(2, coupons.size());
        assertFalse(coupons.isSuccess(200, new JSONObject("{\"code\":500}")));
    }
}
