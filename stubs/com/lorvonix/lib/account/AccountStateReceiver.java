// Stand-in for the host app's login-state receiver (com.lorvonix.lib.account.AccountStateReceiver).
package com.lorvonix.lib.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountStateReceiver {
    private static final List<AccountStateReceiver> RECEIVERS = new ArrayList<>();

    public abstract void onLogin(AccountService accountService, int loginFrom);

    public abstract void onLogout(AccountService accountService, int loginFrom);

    public void register(Context context) {
        synchronized (RECEIVERS) {
            if (!RECEIVERS.contains(this)) {
                RECEIVERS.add(this);
            }
        }
    }

    private static List<AccountStateReceiver> receivers() {
        synchronized (RECEIVERS) {
            return new ArrayList<>(RECEIVERS);
        }
    }

    static void dispatchLogin(AccountService service) {
        for (AccountStateReceiver receiver : receivers()) {
            receiver.onLogin(service, 0);
        }
    }

    static void dispatchLogout(AccountService service) {
        for (AccountStateReceiver receiver : receivers()) {
            receiver.onLogout(service, 0);
        }
    }
}
