// Stand-in for the ads SDK, which is not served by any registry and has no ad network here:
// a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * The SDK's builder also takes keywords and extras; this one takes nothing.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
