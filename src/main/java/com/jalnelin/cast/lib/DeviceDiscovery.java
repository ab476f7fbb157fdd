package com.jalnelin.cast.lib;

/**
 * A provider that searches the network for cast devices on request.
 */
public interface DeviceDiscovery {
    void searchDevices();
}
