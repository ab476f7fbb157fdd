// Stand-in for Google Mobile Ads' AdManagerAdRequest (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
