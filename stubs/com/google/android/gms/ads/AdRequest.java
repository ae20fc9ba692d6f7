// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest).
// It carries nothing; nothing is sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
