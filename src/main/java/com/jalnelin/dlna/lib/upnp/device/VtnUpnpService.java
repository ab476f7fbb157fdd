package com.jalnelin.dlna.lib.upnp.device;

import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpService;

/**
 * A service of a device, as its description lists it.
 */
public class VtnUpnpService extends VtnAbstractUpnpService {
}
