/*
 * Tests SdkProvider's user handling against the fake server. A refresh with no user answers at
 * once, and saving a user notifies observers and persists it in ModelStore. A refresh replaces the
 * user without notifying, and clearing the account store notifies with an invalid user.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.common.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends SdkTest {

    @Test
    public void refreshUserAnswersUserInvalidWithoutARequestWhenLoggedOut() {
        // Comparing request counts before and after shows no request was sent.
        int before = server.requests().size();
        Results<UserModel> refresh = new Results<>();
        SdkProvider.get().refreshUser(refresh);
        // The result is read at once without awaiting, so the answer arrives synchronously.
        assertEquals(Result.CODE_USER_INVALID, refresh.results.get(0).code());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void setUserTellsObserversAndRefreshReplacesTheUserSilently() {
        // Each notification records the user it carried.
        List<Object> told = new ArrayList<>();
        SdkProvider.get().addUserObserver((o, user) -> told.add(user));
        UserModel user = new UserModel();
        user.uid = server.user("mia").uid;
        user.state = server.login("mia");
        SdkProvider.get().saveUser(user);
        assertEquals(1, told.size());
        assertTrue(cn.m4399.operate.ModelStore.load(UserModel.class).isValid());

        Results<UserModel> refresh = new Results<>();
        SdkProvider.get().refreshUser(refresh);
        assertTrue(refresh.await().isSuccess());
        assertEquals("mia", SdkProvider.get().user().name);
        // The count is unchanged, so the refresh replaced the user without notifying observers.
        assertEquals(1, told.size());

        // Clearing the store notifies once more, with an invalid user, and the persisted copy is
        // invalid too.
        SdkProvider.get().accountStore().clear();
        assertEquals(2, told.size());
        assertFalse(((UserModel) told.get(1)).isValid());
        assertFalse(cn.m4399.operate.ModelStore.load(UserModel.class).isValid());
    }
}
