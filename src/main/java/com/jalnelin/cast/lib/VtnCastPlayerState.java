package com.jalnelin.cast.lib;

/**
 * The state the cast prompt shows for the device the service is connected to.
 */
public class VtnCastPlayerState {
    private final String deviceName;

    public VtnCastPlayerState(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
