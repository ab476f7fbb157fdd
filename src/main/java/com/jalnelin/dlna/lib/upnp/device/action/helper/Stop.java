package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stop on the AVTransport service, InstanceID 0. Drops transport polls still queued.
 */
public class Stop extends ActionCallback {

    private final VtnUpnpDevice device;
    private final VtnUpnpService service;

    public Stop(final VtnUpnpDevice d) {
        device = d;
        service = device.findService("AVTransport");
    }

    @Override
    protected String getActionName() {
        return "Stop";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        return hm;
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
