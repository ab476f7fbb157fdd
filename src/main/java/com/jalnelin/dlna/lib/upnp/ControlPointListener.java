package com.jalnelin.dlna.lib.upnp;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

/**
 * Told when a searched device's description has been read and when a device no longer answers.
 */
public interface ControlPointListener {
    void onDeviceAdd(VtnUpnpDevice device);
    void onDeviceRemove(VtnUpnpDevice device);
}
