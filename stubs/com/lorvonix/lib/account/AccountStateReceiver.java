// Stand-in for the host app's login-state receiver (com.lorvonix.lib.account.AccountStateReceiver).
package com.lorvonix.lib.account;

import android.content.Context;

import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountStateReceiver {
    private static final List<AccountStateReceiver> RECEIVERS = new ArrayList<>();
    private Context appContext;

    public abstract void onLogin(AccountService accountService, int loginFrom);

    public abstract void onLogout(AccountService accountService, int loginFrom);

    public void register(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
        synchronized (RECEIVERS) {
            if (!RECEIVERS.contains(this)) {
                RECEIVERS.add(this);
            }
        }
    }

    /** Receivers registered in the running application (ones of an earlier application are dropped). */
    private static List<AccountStateReceiver> receivers() {
        Context app = ContextUtil.getApplication();
        synchronized (RECEIVERS) {
            if (app != null) {
                RECEIVERS.removeIf(r -> r.appContext != app);
            }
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
