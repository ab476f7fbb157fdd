/*
 * Points a device's AVTransport service at a media URL. The URL is fixed at construction and sent
 * again each time the arguments are built.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper.setter;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.action.helper.AVTransportAction;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * SetAVTransportURI on the AVTransport service, InstanceID 0: the media URL the renderer plays
 * next, without metadata.
 */
public class SetAVTransportURI extends AVTransportAction {

    private final String uri;

    public SetAVTransportURI(final VtnUpnpDevice d, final String pUri) {
        super(d);
        uri = pUri;
    }

    @Override
    protected String getActionName() {
        return "SetAVTransportURI";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        // The LinkedHashMap keeps the order InstanceID, CurrentURI, CurrentURIMetaData. The SOAP
        // builder escapes the URL, so "a?x=1&y=2" is sent as "a?x=1&amp;y=2", and the empty
        // metadata becomes an empty element.
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        hm.put("CurrentURI", uri);
        hm.put("CurrentURIMetaData", "");
        return hm;
    }
}
