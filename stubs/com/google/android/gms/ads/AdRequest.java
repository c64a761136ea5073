// Stand-in for Google Mobile Ads' AdRequest: there is no ad network here, so a request carries
// nothing that is sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignores the id, unlike the SDK, which records it.
         */
        public Builder addTestDevice(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
