package com.jalnelin.cast.lib;

/**
 * Playback status read from a cast device: duration and position in seconds and the URL of the
 * media it plays (a Google Cast content id is that URL).
 */
public class CastMediaStatus {
    private long duration;
    private long position;
    private String mediaUrl;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setContentId(String contentId) {
        this.mediaUrl = contentId;
    }

    public void setContentUrl(String contentUrl) {
        this.mediaUrl = contentUrl;
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
