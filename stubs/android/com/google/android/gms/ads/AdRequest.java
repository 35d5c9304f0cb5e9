// Stand-in for Google Mobile Ads' AdRequest (no registry here serves it). Carries nothing: the
// stand-in AdView never asks a network for ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
