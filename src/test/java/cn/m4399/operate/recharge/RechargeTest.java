/*
 * Checks how the recharge manager binds its pay order to the saved user, fetches its pay config,
 * and parses balances. It also checks that a failed config fetch leaves the data manager unset and
 * that the recharge activity asks for portrait. `manager` is the shared singleton, so its pay
 * order follows whatever user `SdkProvider` saves, across calls in one test.
 */
package cn.m4399.operate.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends SdkTest {

    private final RechargeManager manager = RechargeManager.getInstance();

    /**
     * Builds a user whose state is "s" plus the uid, so uid "101" gives state "s101".
     */
    private static UserModel user(String uid) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = "s" + uid;
        return user;
    }

    @Test
    public void reloadConfigBindsTheUserAndFollowsUserChanges() {
        SdkProvider.get().saveUser(user("101"));
        manager.reloadConfig();
        // `reloadConfig` answers asynchronously, so the test polls until a config is present
        // before reading it.
        await(() -> manager.getConfig() != null);
        assertEquals("union-136132", manager.getConfig().gameUnion);
        assertTrue(manager.getConfig().notifyUrl.contains("game_union=union-136132"));
        assertEquals("101", manager.getPayOrder().uid);

        // With no second reload, the pay order already carries each newly saved user, drops to
        // null on logout and picks up the next login.
        SdkProvider.get().saveUser(user("102"));
        assertEquals("102", manager.getPayOrder().uid);
        AccountHelper.logout(false);
        assertNull(manager.getPayOrder());
        SdkProvider.get().saveUser(user("103"));
        assertEquals("103", manager.getPayOrder().uid);
    }

    @Test
    public void aFailedStepLeavesTheManagerUnchanged() {
        // Makes the pay-notify path fail, so the config fetch ends in failure.
        server.fail("/sdk_pay_notify.php");
        RechargeDataManager data = new RechargeDataManager();
        Results<cn.m4399.operate.PayConfig> result = new Results<>();
        data.fetchConfig(result);
        assertFalse(result.await().isSuccess());
        // Neither the config nor the device info may be kept when a step of the fetch fails.
        assertNull(data.config);
        assertNull(data.deviceInfo);
    }

    @Test
    public void rechargeActivityTakesTheConfiguredOrientation() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recharge.getRequestedOrientation());
    }

    @Test
    public void balanceParsesAsItsCommentsSay() throws Exception {
        BalanceHolder.BalanceParser parser = new BalanceHolder.BalanceParser();
        // The key is spelled as the parser reads it; a present amount sets the value and pushes
        // the cache expiry into the future.
        parser.parse(new JSONObject("{\"amount\":{\"u_avallable_amount\":12.5}}"));
        assertEquals(12.5, parser.availableAmount, 0);
        assertTrue(parser.cacheExpiry > System.currentTimeMillis());
        // An empty `amount` object gives -1, while a missing `amount` object gives 0, so the two
        // cases stay distinguishable.
        parser.parse(new JSONObject("{\"amount\":{}}"));
        assertEquals(-1, parser.availableAmount, 0);
        parser.parse(new JSONObject("{}"));
        assertEquals(0, parser.availableAmount, 0);
        // Success needs both HTTP 200 and a `stat` of "success"; either one alone is not enough.
        assertTrue(parser.isSuccess(200, new JSONObject("{\"stat\":\"success\"}")));
        assertFalse(parser.isSuccess(200, new JSONObject("{\"stat\":\"fail\"}")));
        assertFalse(parser.isSuccess(500, new JSONObject("{\"stat\":\"success\"}")));
    }
}
