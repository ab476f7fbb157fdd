package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

/**
 * An action on the device's AVTransport service that makes transport polls still queued useless,
 * so the executor drops them.
 */
public abstract class AVTransportAction extends ActionCallback {

    private final VtnUpnpDevice device;
    private final VtnUpnpService service;

    protected AVTransportAction(final VtnUpnpDevice d) {
        device = d;
        service = device.findService("AVTransport");
    }

    @Override
    protected VtnUpnpDevice getDevice() {
        return device;
    }

    @Override
    protected VtnUpnpService getService() {
        return service;
    }

    @Override
    public String[] getCancelableActions() {
        return new String[]{"GetTransportInfo"};
    }
}
