package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Play on the AVTransport service, InstanceID 0 at normal speed. Drops transport polls still
 * queued.
 */
public class Play extends ActionCallback {

    private final VtnUpnpDevice device;
    private final VtnUpnpService service;

    public Play(final VtnUpnpDevice d) {
        device = d;
        service = device.findService("AVTransport");
    }

    @Override
    protected String getActionName() {
        return "Play";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        hm.put("Speed", "1");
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
