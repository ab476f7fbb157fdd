/*
 * Exposes the tracker URL lists that TrackingEvents keeps for each playback event, with one getter
 * per event returning the inherited list.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.TrackingBase;
import app.playlist.parse.TrackingEvents;

import java.util.List;

public class PlaylistTrackingUrls extends TrackingEvents {

    /**
     * Playlist.getTrackingUrlSet passes itself as the base and keeps the result, so each playlist
     * builds at most one of these.
     */
    public PlaylistTrackingUrls(TrackingBase base) {
        super(base);
    }

    /**
     * Returns the inherited list itself, so callers see and share its contents.
     */
    public List<String> getAutoplay() {
        return autoplayTrackers;
    }

    public List<String> getComplete() {
        return completeTrackers;
    }

    public List<String> getError() {
        return errorTrackers;
    }

    public List<String> getFirstQuartile() {
        return firstQuartileTrackers;
    }

    public List<String> getFullscreen() {
        return fullscreenTrackers;
    }

    public List<String> getMidpoint() {
        return midpointTrackers;
    }

    public List<String> getPause() {
        return pauseTrackers;
    }

    public List<String> getPlayClicked() {
        return playClickedTrackers;
    }

    public List<String> getReplay() {
        return replayTrackers;
    }

    public List<String> getResume() {
        return resumeTrackers;
    }

    public List<String> getStart() {
        return startTrackers;
    }

    public List<String> getThirdQuartile() {
        return thirdQuartileTrackers;
    }

    public List<String> getViewability() {
        return viewabilityTrackers;
    }

    public List<String> getViewed() {
        return viewedTrackers;
    }
}
