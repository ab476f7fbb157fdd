package com.jalnelin.cast.lib;

import com.jalnelin.cast.CastDevice2;

/**
 * Told when a cast provider finds or loses a device and when the active device stops playing.
 */
public interface CastStateListener {
    void onCastDeviceAdded(CastDevice2 device);
    void onCastDeviceRemoved(String deviceId);
    void playerStateChanged();
}
