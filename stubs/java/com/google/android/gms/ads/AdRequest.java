package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a request for an ad. It
 * carries nothing, since the stand-in ads load nothing.
 */
public class AdRequest {

    public static class Builder {

        /**
         * The id is ignored, whereas the SDK's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
