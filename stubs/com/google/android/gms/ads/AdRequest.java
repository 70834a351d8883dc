// Stand-in for Google Mobile Ads' AdRequest (not served by any registry): an ad request carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
