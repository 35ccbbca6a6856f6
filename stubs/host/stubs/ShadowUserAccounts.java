/*
 * Stand-in for the platform's user records (stubs/, see README): a Robolectric shadow of
 * UserManager that keeps each user's account, which Robolectric's own UserManager drops.
 * Tests and the example use it through @Config(shadows = ShadowUserAccounts.class).
 */
package stubs;

import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

import java.util.HashMap;
import java.util.Map;

@Implements(UserManager.class)
public class ShadowUserAccounts extends ShadowUserManager {
    private final Map<Integer, String> accounts = new HashMap<>();

    @Implementation
    protected String getUserAccount(int userId) {
        return accounts.get(userId);
    }

    @Implementation
    protected void setUserAccount(int userId, String accountName) {
        accounts.put(userId, accountName);
    }
}
