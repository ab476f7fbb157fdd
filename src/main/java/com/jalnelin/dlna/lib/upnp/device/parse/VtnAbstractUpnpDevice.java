/*
 * Holds the values of a UPnP device description as plain strings, plus icon and service lists that
 * start out empty. Code outside this package can reach them only through the getters for the
 * friendly name, UDN, icon list and listener.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDeviceIcon;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;

import java.util.ArrayList;

/**
 * The values of a device description that VtnUpnpDeviceParser fills, and the listener told when
 * the device is ready.
 */
public abstract class VtnAbstractUpnpDevice {
    protected String xmlns;
    protected String configId;
    protected String specVersion_major;
    protected String specVersion_minor;
    protected String URLBase;
    protected String deviceType;
    protected String friendlyName;
    protected String manufacturer;
    protected String manufacturerURL;
    protected String modelDescription;
    protected String modelName;
    protected String modelNumber;
    protected String modelURL;
    protected String serialNumber;
    protected String UDN;
    protected String UPC;
    protected String presentationURL;
    /**
     * getIconList returns this list itself, so callers see and can change the same list the parser
     * fills.
     */
    protected ArrayList<VtnUpnpDeviceIcon> iconList = new ArrayList<>();
    protected ArrayList<VtnUpnpService> serviceList = new ArrayList<>();
    /**
     * Null until something sets it; getListener returns it as stored, without any check.
     */
    protected ControlPointListener mListener;

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return UDN;
    }

    public ArrayList<VtnUpnpDeviceIcon> getIconList() {
        return iconList;
    }

    public ControlPointListener getListener() {
        return mListener;
    }
}
