// Stand-in for Facebook Account Kit's AccountKitCallback, which no registry here serves.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
