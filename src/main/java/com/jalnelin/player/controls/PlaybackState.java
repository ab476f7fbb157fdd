/*
 * Holds mutable per-scene playback flags and counters, all reset to false or zero on construction,
 * for subclasses such as VideoPlayer to extend. It also has an inactivity check: isActive stores a
 * timestamp on its first call, then returns true once more than 3 seconds (content) or 15 seconds
 * (ads) have passed since then.
 */
package com.jalnelin.player.controls;

public abstract class PlaybackState {

    public boolean playRequested;
    public long watchTime;
    public boolean hideable;
    public boolean adLoaded;
    public boolean errorReported;
    public boolean awaitingResume;

    protected boolean started;
    protected boolean ended;
    protected boolean skipped;
    protected long lastUiMs;

    public boolean liveAd;
    public boolean suppressedStart;
    public long startOffset;

    public PlaybackState() {
        super();

        playRequested = false;
        watchTime = 0;
        hideable = false;
        adLoaded = false;
        errorReported = false;
        awaitingResume = false;

        started = false;
        ended = false;
        skipped = false;
        lastUiMs = 0;

        liveAd = false;
        suppressedStart = false;
        startOffset = 0;
    }

    // Timeout check utility
    protected synchronized boolean isActive(boolean isAd) {

        // Nothing in this class moves lastUiMs after this first assignment, so the window is
        // measured from the first call.
        if(lastUiMs == 0) {
            lastUiMs = System.currentTimeMillis();
        }

        // Example: first call at t=10000 ms; a call at t=13001 returns true for content, but false
        // for an ad until after t=25000.
        if(!isAd && (System.currentTimeMillis() - lastUiMs > 3 * 1000)) {
            return true;
        }

        if(isAd && (System.currentTimeMillis() - lastUiMs > 15 * 1000)) {
            return true;
        }

        return false;
    }
}
