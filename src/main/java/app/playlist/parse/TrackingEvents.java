/*
 * Snapshots the event-tracking URL lists of a TrackingBase into one final field per event name,
 * looked up by fixed lowercase keys. The fields are filled once in the constructor and never
 * reassigned.
 */
package app.playlist.parse;

import java.util.List;

/**
 * Container for all tracking URLs grouped by event.
 */
public abstract class TrackingEvents {

    protected final List<String> viewabilityTrackers;
    protected final List<String> autoplayTrackers;
    protected final List<String> startTrackers;
    protected final List<String> firstQuartileTrackers;
    protected final List<String> midpointTrackers;
    protected final List<String> thirdQuartileTrackers;
    protected final List<String> completeTrackers;
    protected final List<String> viewedTrackers;
    protected final List<String> playClickedTrackers;
    protected final List<String> onTouchTrackers;
    protected final List<String> waitingTrackers;
    protected final List<String> stalledTrackers;
    protected final List<String> errorTrackers;
    protected final List<String> abortTrackers;
    protected final List<String> loadTimeTrackers;
    protected final List<String> replayTrackers;
    protected final List<String> onReplayTrackers;
    protected final List<String> pauseTrackers;
    protected final List<String> resumeTrackers;
    protected final List<String> fullscreenTrackers;

    /**
     * @param event all tracking events for video
     */
    public TrackingEvents(TrackingBase event) {
        // Each field holds the base's own list when the key exists, so later addEvent calls for
        // that key show up here. A key absent at this point gets a detached empty list that stays
        // empty.
        this.viewabilityTrackers = event.getEvents("viewability");
        this.autoplayTrackers = event.getEvents("autoplay");
        this.startTrackers = event.getEvents("start");
        // Keys must match exactly: an event added as "firstQuartile" is not found under
        // "firstquartile", and this field stays empty.
        this.firstQuartileTrackers = event.getEvents("firstquartile");
        this.midpointTrackers = event.getEvents("midpoint");
        this.thirdQuartileTrackers = event.getEvents("thirdquartile");
        this.completeTrackers = event.getEvents("complete");
        this.viewedTrackers = event.getEvents("viewed");
        this.playClickedTrackers = event.getEvents("playclicked");
        this.onTouchTrackers = event.getEvents("ontouch");
        this.waitingTrackers = event.getEvents("waiting");
        this.stalledTrackers = event.getEvents("stalled");
        this.errorTrackers = event.getEvents("error");
        this.abortTrackers = event.getEvents("abort");
        this.loadTimeTrackers = event.getEvents("loadtime");
        // replay and onreplay are looked up as two separate keys, each into its own list.
        this.replayTrackers = event.getEvents("replay");
        this.onReplayTrackers = event.getEvents("onreplay");
        this.pauseTrackers = event.getEvents("pause");
        this.resumeTrackers = event.getEvents("resume");
        this.fullscreenTrackers = event.getEvents("fullscreen");
    }
}
