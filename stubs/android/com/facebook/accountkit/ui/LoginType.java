// Stand-in for Facebook Account Kit's LoginType, which no registry here serves.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
