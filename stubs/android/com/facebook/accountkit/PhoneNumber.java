// Stand-in for Facebook Account Kit's PhoneNumber, which no registry here serves. toString() gives
// the number as entered, e.g. "+919876543210".
package com.facebook.accountkit;

public class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
