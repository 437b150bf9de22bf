// Stand-in for the host app's account service (com.lorvonix.lib.account.AccountService).
package com.lorvonix.lib.account;

import android.content.Context;

public interface AccountService {
    boolean isLogin(Context context);

    String getUserId();
}
