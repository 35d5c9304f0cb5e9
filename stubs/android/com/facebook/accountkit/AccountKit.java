// Stand-in for Facebook Account Kit's AccountKit (no registry here serves it). No SMS, no server:
// the current account is the number last entered in the stand-in AccountKitActivity in this process.
package com.facebook.accountkit;

public final class AccountKit {
    private static volatile Account current;

    private AccountKit() {
    }

    /** Called by the stand-in AccountKitActivity. */
    public static void setCurrentAccount(Account account) {
        current = account;
    }

    /**
     * Answers at once, unlike Account Kit's network lookup.
     */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        Account account = current;
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError());
        }
    }
}
