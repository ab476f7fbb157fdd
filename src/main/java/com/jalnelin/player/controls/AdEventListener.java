package com.jalnelin.player.controls;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/**
 * Ad playback callbacks covering start, duration, pause and resume, completion, errors and pod
 * info.
 */
public interface AdEventListener {

    void onMediaPreparing();
    void onAdPosition(int dur);
    void onAdMessage(String msg);
    void onAdSkipped();
    void onSubtitleText(String text);
    void showUiLayoutAndAutoHide();
    void onAdClicked();
    void onAdPodInfo(AdPodInfo adPodInfo);
}
