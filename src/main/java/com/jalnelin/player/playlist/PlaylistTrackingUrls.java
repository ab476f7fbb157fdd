package com.jalnelin.player.playlist;

import app.playlist.parse.TrackingBase;
import app.playlist.parse.TrackingEvents;

import java.util.List;

/**
 * Typed access to the tracker URL lists that TrackingEvents builds from the given base. Each
 * getter hands back the field itself, so a caller's changes are seen by every other reader.
 */
public class PlaylistTrackingUrls extends TrackingEvents {

    public PlaylistTrackingUrls(TrackingBase base) {
        super(base);
    }

    public List<String> getAutoplayTrackers() {
        return autoplayTrackers;
    }

    public List<String> getCompleteTrackers() {
        return completeTrackers;
    }

    public List<String> getErrorTrackers() {
        return errorTrackers;
    }

    public List<String> getFirstQuartileTrackers() {
        return firstQuartileTrackers;
    }

    public List<String> getFullscreenTrackers() {
        return fullscreenTrackers;
    }

    public List<String> getMidpointTrackers() {
        return midpointTrackers;
    }

    public List<String> getPauseTrackers() {
        return pauseTrackers;
    }

    public List<String> getPlayClickedTrackers() {
        return playClickedTrackers;
    }

    public List<String> getReplayTrackers() {
        return replayTrackers;
    }

    public List<String> getResumeTrackers() {
        return resumeTrackers;
    }

    public List<String> getStartTrackers() {
        return startTrackers;
    }

    public List<String> getThirdQuartileTrackers() {
        return thirdQuartileTrackers;
    }

    public List<String> getViewabilityTrackers() {
        return viewabilityTrackers;
    }

    public List<String> getViewedTrackers() {
        return viewedTrackers;
    }
}
