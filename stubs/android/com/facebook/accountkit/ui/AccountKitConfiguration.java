// Stand-in for Facebook Account Kit's AccountKitConfiguration (no registry here serves it).
// Serializable so it can go as an intent extra; the stand-in screen always asks for a phone number.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class AccountKitConfigurationBuilder {
        /**
         * Both arguments are ignored in this stub.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration();
        }
    }
}
