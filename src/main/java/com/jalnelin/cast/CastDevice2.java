/*
 * One cast receiver: identity, connection and playback state, icon lookup by size, and direct
 * media playback.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.lib.CastMediaStatus;

public interface CastDevice2 {
    CastMediaStatus getMediaStatus();
    String getIconUrl(int width, int height);
    void playMedia(String mediaUrl, String mediaTitle);
    void setActive(boolean active);
    boolean isConnected();
    String getDeviceName();
    String getDeviceId();
    boolean isInPlayState();
}
