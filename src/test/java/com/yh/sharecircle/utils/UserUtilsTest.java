/*
 * Checks what UserUtils reports for login state, user id and VIP type from values kept with Hawk.
 * It covers three cases: nothing stored, a stored user whose is_vip flag is "0" or "1", and a
 * stored "line" value next to a VIP user.
 */
package com.yh.sharecircle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    /**
     * Builds a user whose only field set is the is_vip string; the tests store it under the "user"
     * key.
     */
    private static UserModel user(String vip) {
        UserModel user = new UserModel();
        user.setIs_vip(vip);
        return user;
    }

    @Test
    public void loggedOutUserHasNoIdAndTheNormalLine() {
        // With no user stored, the id is the empty string and the type falls back to "1".
        assertFalse(UserUtils.isUserLogin());
        assertEquals("", UserUtils.getUserId());
        assertEquals("1", UserUtils.getVipType());
    }

    @Test
    public void vipLineOnlyForLoggedInVipWhoKeepsIt() {
        Hawk.put("user", user("0"));
        assertTrue(UserUtils.isUserLogin());
        assertEquals("1", UserUtils.getVipType());

        Hawk.put("user", user("1"));
        assertEquals("2", UserUtils.getVipType());
        // Once a line is stored for a VIP user, the type follows it as stored: "1" gives "1" and
        // "2" gives "2".
        Hawk.put("line", "1");
        assertEquals("1", UserUtils.getVipType());
        Hawk.put("line", "2");
        assertEquals("2", UserUtils.getVipType());
    }
}
