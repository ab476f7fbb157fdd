package com.jalnelin.player.controls;

public abstract class PlaybackState {

    public boolean isPrepared;
    public int retryCount;
    public boolean isBuffering;
    public boolean isLoaded;
    public boolean hasError;
    public boolean isPaused;

    protected boolean isStarted;
    protected boolean isFinished;
    protected boolean isSeeking;
    protected long timeoutStartMs;

    public boolean isLive;
    public boolean isMuted;
    public long lastUpdateMs;

    public PlaybackState() {
        super();

        isPrepared = false;
        retryCount = 0;
        isBuffering = false;
        isLoaded = false;
        hasError = false;
        isPaused = false;

        isStarted = false;
        isFinished = false;
        isSeeking = false;
        timeoutStartMs = 0;

        isLive = false;
        isMuted = false;
        lastUpdateMs = 0;
    }

    // Timeout check utility
    protected synchronized boolean checkTimeout(boolean isAd) {

        if(timeoutStartMs == 0) {
            timeoutStartMs = System.currentTimeMillis();
        }

        if(!isAd && (System.currentTimeMillis() - timeoutStartMs > 3 * 1000)) {
            return true;
        }

        if(isAd && (System.currentTimeMillis() - timeoutStartMs > 15 * 1000)) {
            return true;
        }

        return false;
    }
}
