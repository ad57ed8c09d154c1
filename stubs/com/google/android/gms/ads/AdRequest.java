// Stand-in for the Google Mobile Ads SDK's AdRequest: no ad service is reached from here, so a
// test device changes nothing.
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
