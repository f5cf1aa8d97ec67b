/*
 * Keeps one process-wide AccountServiceWrapper for the registration screens. init must run before
 * getInstance, which otherwise throws. Only the first non-null value passed to init is kept, and
 * the check and store run under the class lock so two racing calls cannot both store.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.AccountServiceWrapper;

public final class AccountManagerHelper
{
    private static AccountServiceWrapper accountManager;

    private AccountManagerHelper()
    {
        super();
    }

    public static AccountServiceWrapper getInstance()
    {
        if(accountManager == null)
        {
            throw new RuntimeException("DdsAccountManagerHelper had not been initialised. Call init");
        }

        return accountManager;
    }

    public static void init(final AccountServiceWrapper pAccountManager)
    {
        synchronized(AccountManagerHelper.class)
        {
            if(accountManager == null)
            {
                accountManager = pAccountManager;
            }
        }
    }
}
