package com.jalnelin.ad;

/**
 * Receives the player's ad events by name and ad errors.
 */
public interface VtnAdListener {
    void onVtnAdEvent(String event);

    void onVtnAdError();
}
