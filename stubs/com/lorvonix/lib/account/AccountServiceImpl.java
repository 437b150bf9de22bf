// Stand-in for the host app's account: the user id comes from a setting (system property or the host's part); logged in while it is set.
package com.lorvonix.lib.account;

import android.content.Context;
import android.util.Log;

public class AccountServiceImpl implements AccountService {
    public static final String PROPERTY = "shortdistance.account.userId";
    private static volatile String userId = System.getProperty(PROPERTY);

    /**
     * The host's part: logs this user in (or out with null) and tells the registered
     * AccountStateReceivers.
     */
    public static void setUserId(String id) {
        String old = userId;
        userId = id;
        Log.i("AccountStub", "userId " + old + " -> " + id);
        if (id != null && !id.equals(old)) {
            AccountStateReceiver.dispatchLogin(new AccountServiceImpl());
        } else if (id == null && old != null) {
            AccountStateReceiver.dispatchLogout(new AccountServiceImpl());
        }
    }

    @Override
    public boolean isLogin(Context context) {
        return userId != null;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
