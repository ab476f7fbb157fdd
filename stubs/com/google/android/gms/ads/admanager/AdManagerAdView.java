// Stand-in for Google Mobile Ads' AdManagerAdView (see com.google.android.gms.ads.MobileAds): an
// empty frame; loadAd shows nothing.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdManagerAdRequest request) {
    }
}
