/*
 * The Play action for a device's AVTransport service. Only the name and arguments are set here;
 * the parent class supplies the device, the service and the cancelling of queued GetTransportInfo.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Play on the AVTransport service, InstanceID 0 at normal speed.
 */
public class Play extends AVTransportAction {

    public Play(final VtnUpnpDevice d) {
        super(d);
    }

    @Override
    protected String getActionName() {
        return "Play";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        // The insertion-ordered map keeps InstanceID ahead of Speed, because the SOAP body writes
        // arguments in map order.
        HashMap<String, String> hm = new LinkedHashMap<>();
        hm.put("InstanceID", "0");
        hm.put("Speed", "1");
        return hm;
    }
}
