package com.jalnelin.player.controls;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/**
 * Player callbacks covering media preparing, ad progress in percent, ad state messages, ad skip,
 * subtitle text, showing the UI, ad clicks and pod info.
 */
public interface AdEventListener {

    void onMediaPreparing();
    void onAdPosition(int percent);
    void onAdMessage(String msg);
    void onAdSkipped();
    void onSubtitleText(String text);
    void showUiLayoutAndAutoHide();
    void onAdClicked();
    void onAdPodInfo(AdPodInfo adPodInfo);
}
