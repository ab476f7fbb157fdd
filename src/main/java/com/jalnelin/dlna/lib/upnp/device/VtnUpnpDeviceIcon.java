package com.jalnelin.dlna.lib.upnp.device;

import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpDeviceIcon;

/**
 * An icon of a device, as its description lists it.
 */
public class VtnUpnpDeviceIcon extends VtnAbstractUpnpDeviceIcon {
}
