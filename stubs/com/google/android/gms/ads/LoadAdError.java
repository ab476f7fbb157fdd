// Stand-in for Google Mobile Ads' LoadAdError (see MobileAds): the answer to every ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
