/*
 * Holds the interstitial page's tap area and message views.
 */
package com.jalnelin.theme.app.venus.model.ad.interstitialad;

import android.view.View;

public class BaseInterstitialAdVH {
    View hld_content, message;
}
