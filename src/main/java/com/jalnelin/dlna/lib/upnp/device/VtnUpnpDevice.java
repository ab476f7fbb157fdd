/*
 * Builds a UPnP device from a description URL, holds its services and icons, and sends actions to
 * it. createInstanceFromXML makes an empty instance and lets VtnUpnpDeviceParser fill it. Services
 * come from the inherited serviceList, and lookups match service ids by substring. Each action
 * goes through one lazily created VtnActionExecutor per device, so a device's actions run one at a
 * time in the order they were queued. play() queues the Stop, SetAVTransportURI and Play sequence
 * on an AVTransport renderer.
 */
package com.jalnelin.dlna.lib.upnp.device;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;
import com.jalnelin.dlna.lib.upnp.device.action.VtnActionExecutor;
import com.jalnelin.dlna.lib.upnp.device.action.helper.Play;
import com.jalnelin.dlna.lib.upnp.device.action.helper.Stop;
import com.jalnelin.dlna.lib.upnp.device.action.helper.setter.SetAVTransportURI;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnUpnpDeviceParser;

import logging.Logger;

import java.net.URI;
import java.util.ArrayList;

public class VtnUpnpDevice extends VtnAbstractUpnpDevice {

    private final Context mContext;
    private VtnActionExecutor mVtnActionExecutor;
    private final String url;
    private String TAG = this.getClass().getSimpleName();
    private boolean mIsRenderer = false;
    Handler mHandler = new Handler();

    public VtnUpnpDevice(Context context, final String url) {
        // The application context is stored because it is later handed to the VtnActionExecutor,
        // which keeps it for as long as the device lives.
        mContext = context.getApplicationContext();
        this.url = url;
    }

    /**
     * The instance has to exist before parsing, because the parser receives it and fills in its
     * services and icons from the description at url.
     */
    public static VtnUpnpDevice createInstanceFromXML(Context context, final String url) {
        ////////////////////////////////////////////////
        // First create the instance.
        ////////////////////////////////////////////////
        VtnUpnpDevice vtnUpnpDevice = new VtnUpnpDevice(context, url);

        ////////////////////////////////////////////////////
        // Step 2:
        // Parse the device description from url
        // with a separate parser.
        ///////////////////////////////////////////////////
        VtnUpnpDeviceParser vtnUpnpDeviceParser = new VtnUpnpDeviceParser(context, url, vtnUpnpDevice);
        // The result is whatever the parser returns, not necessarily the local instance built
        // above.
        return vtnUpnpDeviceParser.parse();
    }

    /**
     * The executor is created on the first call and then reused, so every action sent through this
     * device shares one queue and one in-flight flag. Any number of callbacks can be passed at
     * once, and they are queued in argument order.
     */
    public void execute(final ActionCallback... actionCallbacks) {
        if (mVtnActionExecutor == null) {
            mVtnActionExecutor = new VtnActionExecutor(mContext);
        }
        mVtnActionExecutor.addActionInQueue(actionCallbacks);
    }

    /**
     * Returns the first service whose id contains pServiceId, in serviceList order, so
     * "AVTransport" matches "urn:upnp-org:serviceId:AVTransport". Services with a null id are
     * skipped, and the result is null if nothing matches.
     */
    public VtnUpnpService findService(final String pServiceId) {
        VtnUpnpService upnpService = null;
        for (VtnUpnpService vtnUpnpService : serviceList) {
            if (vtnUpnpService.getServiceId() != null) {
                if (vtnUpnpService.getServiceId().contains(pServiceId)) {
                    upnpService = vtnUpnpService;
                    break;
                }
            }
        }
        return upnpService;
    }

    /**
     * Picks one icon URL, comparing icons by the diagonal of width x height. The order of
     * preference is exact-size PNG, exact-size non-PNG, nearest PNG, nearest non-PNG, then other
     * PNG and other non-PNG. Example: a request for 120x120 gives a target of about 169.7; a 48x48
     * PNG (about 67.9) is stored as nearest, and then a 120x120 JPEG matches exactly and wins. The
     * result is null if the icon list is null or empty.
     */
    public String getIconUrl(final int width, final int height) {
        double targetDiagonal = 0.0;
        double iconDiagonal = 0.0;
        double distance = 0.0;
        double smallestDistance = Double.MAX_VALUE;
        String url = null;

        ArrayList<VtnUpnpDeviceIcon> vtnUpnpDeviceIcons = getIconList();

        if (vtnUpnpDeviceIcons != null) {
            String exactNonPngUrl = null;
            String nearestPngUrl = null;
            String nearestNonPngUrl = null;
            String otherPngUrl = null;
            String otherNonPngUrl = null;
            boolean png;

            // The product is computed in int before it is widened. A 0x0 request gives a diagonal
            // of 0, which matches only 0x0 icons exactly.
            targetDiagonal = width * width + height * height;
            if (targetDiagonal == 0) {
                targetDiagonal = 0.0;
            } else {
                targetDiagonal = Math.sqrt(targetDiagonal);
            }

            for (VtnUpnpDeviceIcon vtnUpnpDeviceIcon : vtnUpnpDeviceIcons) {

                int iw = vtnUpnpDeviceIcon.getWidth();
                int ih = vtnUpnpDeviceIcon.getHeight();
                iconDiagonal = iw * iw + ih * ih;

                if (iconDiagonal == 0) {
                    iconDiagonal = 0.0;
                } else {
                    iconDiagonal = Math.sqrt(iconDiagonal);
                }

                // Only the size of the difference counts, so an icon that is larger by some amount
                // ranks the same as one that is smaller by the same amount.
                distance = Math.abs(targetDiagonal - iconDiagonal);

                if ("image/png".equalsIgnoreCase(vtnUpnpDeviceIcon.getMimetype())) {
                    png = true;
                } else {
                    png = false;
                }

                // When several icons have the exact size, the last one of each kind in the list
                // wins.
                if (iconDiagonal == targetDiagonal) {
                    if (png) {
                        url = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    } else {
                        exactNonPngUrl = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    }
                } else if (distance <= smallestDistance) {
                    // PNG and non-PNG icons share one smallestDistance. As a result, nearestPngUrl
                    // is the last PNG that was nearest at the time it was seen, and it is still
                    // preferred over a closer non-PNG that comes later.
                    smallestDistance = Math.abs(distance);
                    if (png) {
                        nearestPngUrl = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    } else {
                        nearestNonPngUrl = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    }
                } else {
                    if (png) {
                        otherPngUrl = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    } else {
                        otherNonPngUrl = getResolvedUrl(vtnUpnpDeviceIcon.getUrl());
                    }
                }
            }

            // The nearest and other slots are used only when neither exact slot was filled. An
            // exact PNG left in url already takes priority over an exact non-PNG.
            if ((url == null) && (exactNonPngUrl == null)) {
                if (nearestPngUrl != null) {
                    url = nearestPngUrl;
                } else if (nearestNonPngUrl != null) {
                    url = nearestNonPngUrl;
                } else if (otherPngUrl != null) {
                    url = otherPngUrl;
                } else if (otherNonPngUrl != null) {
                    url = otherNonPngUrl;
                }
            } else if (url == null) {
                // Exact size match that is not a PNG
                url = exactNonPngUrl;
            }
        }
        return url;
    }

    /**
     * A relative icon path is resolved against the device description URL. If that throws
     * NullPointerException or IllegalArgumentException, the input is returned unchanged.
     */
    protected String getResolvedUrl(final String pDefaulturl) {
        String icURL = pDefaulturl;
        try {
            icURL = String.valueOf(URI.create(getUrl()).resolve(URI.create(pDefaulturl)));
        } catch (NullPointerException | IllegalArgumentException n) {
        }
        return icURL;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * A true result is cached after the first AVTransport service id is found. A false result is
     * not cached, so services added later are still picked up by the next call.
     */
    public boolean isRenderer() {
        if (!mIsRenderer) {
            for (VtnUpnpService vtnUpnpService : serviceList) {
                if (vtnUpnpService.getServiceId() != null) {
                    // Check for AVTransport
                    if (vtnUpnpService.getServiceId().contains("urn:upnp-org:serviceId:AVTransport")) {
                        mIsRenderer = true;
                        break;
                    }
                }
            }
        }
        return mIsRenderer;
    }

    /**
     * Only stores the listener on the inherited field and logs the URL; nothing is called back
     * from here.
     */
    public void notifyWhenReady(ControlPointListener mListener) {
        this.mListener = mListener;
        Logger.debug(TAG, "Add  [" + url + "]");
    }

    /**
     * Returns true once the three actions are queued, not when the renderer has accepted them. The
     * single-flight executor sends Stop, SetAVTransportURI and Play in that order, each after the
     * previous one's response or error.
     */
    public boolean play(final String pUri) {
        if (isRenderer()) {
            VtnUpnpService vtnUpnpService = findService("AVTransport");
            if (vtnUpnpService != null) {
                execute(new Stop(this));
                execute(new SetAVTransportURI(this, pUri));
                execute(new Play(this));
                return true;
            }
        }
        return false;
    }

}
