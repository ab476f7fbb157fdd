/*
 * Plain holder for one service's type, id and three URLs; the parser in this package sets the
 * protected fields directly, and only three have getters.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

public abstract class VtnAbstractUpnpService {
    protected String SCPDURL;
    protected String controlURL;
    protected String eventSubURL;
    protected String serviceId;
    protected String serviceType;

    public String getControlURL() {
        return controlURL;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }
}
