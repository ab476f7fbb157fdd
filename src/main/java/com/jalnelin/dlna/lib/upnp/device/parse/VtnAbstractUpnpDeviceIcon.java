/*
 * Plain holder for one device icon's size, colour depth, MIME type and URL; the fields are
 * protected, so the parser in this package assigns them directly.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

public abstract class VtnAbstractUpnpDeviceIcon {
    protected int depth;
    protected int height;
    protected String mimetype;
    protected String url;
    protected int width;

    public int getHeight() {
        return height;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
