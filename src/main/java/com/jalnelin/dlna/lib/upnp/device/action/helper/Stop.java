/*
 * The Stop action for a device's AVTransport service; only the name and its single InstanceID
 * argument are set here.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stop on the AVTransport service, InstanceID 0.
 */
public class Stop extends AVTransportAction {

    public Stop(final VtnUpnpDevice d) {
        super(d);
    }

    @Override
    protected String getActionName() {
        return "Stop";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        // An insertion-ordered map, the same as the other AVTransport actions use.
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        return hm;
    }
}
