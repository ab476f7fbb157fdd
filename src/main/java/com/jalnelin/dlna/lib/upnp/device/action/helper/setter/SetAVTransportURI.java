package com.jalnelin.dlna.lib.upnp.device.action.helper.setter;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * SetAVTransportURI on the AVTransport service, InstanceID 0: the media URL the renderer plays
 * next, without metadata. Drops transport polls still queued.
 */
public class SetAVTransportURI extends ActionCallback {

    private final VtnUpnpDevice device;
    private final VtnUpnpService service;
    private final String uri;

    public SetAVTransportURI(final VtnUpnpDevice d, final String pUri) {
        device = d;
        service = device.findService("AVTransport");
        uri = pUri;
    }

    @Override
    protected String getActionName() {
        return "SetAVTransportURI";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        hm.put("CurrentURI", uri);
        hm.put("CurrentURIMetaData", "");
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
