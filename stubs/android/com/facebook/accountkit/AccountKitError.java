// Stand-in for Facebook Account Kit's AccountKitError (no registry here serves it). The only error
// is asking for the current account before a number was entered in this process.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        LOGIN_INVALIDATED;

        public String getMessage() {
            return "No phone number has been entered in this session";
        }
    }

    /**
     * Always LOGIN_INVALIDATED here, unlike the real error.
     */
    public Type getErrorType() {
        return Type.LOGIN_INVALIDATED;
    }

    @Override
    public String toString() {
        return "AccountKitError{" + getErrorType() + ": " + getErrorType().getMessage() + "}";
    }
}
