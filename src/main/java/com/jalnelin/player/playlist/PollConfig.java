package com.jalnelin.player.playlist;

import app.playlist.parse.PollSettings;

import ads.vast.Utils;

/**
 * The live ad-break poll read from the adPlugin "adbreak" tag: the ad tag (source), how many ads
 * a break queues (retry) and the marker poll URL with its interval in seconds.
 */
public class PollConfig extends PollSettings {

    public boolean isEnabled() {
        return !Utils.isNullOrEmpty(pollUrl);
    }

    public String getAdMarkerUrl() {
        return pollUrl;
    }

    public int getRefreshInterval() {
        return interval;
    }

    public int getAdCount() {
        return retry;
    }

    public String getAdUrl() {
        return source;
    }
}
