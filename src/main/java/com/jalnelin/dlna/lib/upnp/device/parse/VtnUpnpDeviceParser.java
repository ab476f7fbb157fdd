/*
 * Fetches a UPnP device description over HTTP with Volley and fills the device object passed to
 * the constructor from its XML. parse() only queues the request and hands back that same object at
 * once, still unfilled; fields are set later in the response callback, which then logs and calls
 * the device listener's onDeviceAdd. The XML is read by recursive descent over a pull parser: root
 * leads to specVersion, URLBase and device, and device leads to iconList/icon and
 * serviceList/service. Each method requires its own start tag, loops to its matching end tag and
 * skips elements it does not know.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDeviceIcon;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import logging.Logger;
import network.RequestQueueHolder;

public class VtnUpnpDeviceParser {

    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    private final VtnUpnpDevice mVtnUpnpDevice;
    private final String url;
    /**
     * A null namespace makes require and readText match on tag name alone, which fits namespace
     * processing being switched off before parsing.
     */
    public static final String ns = null;

    public VtnUpnpDeviceParser(Context context, String url, VtnUpnpDevice vtnUpnpDevice) {
        // Only the application context is kept, and it is what RequestQueueHolder receives, so the
        // queued request does not hold on to a short-lived Activity context.
        this.mContext = context.getApplicationContext();
        this.url = url;

        this.mVtnUpnpDevice = vtnUpnpDevice;
    }

    /**
     * Sends a GET for the description at low priority; on success the whole document is parsed and
     * then the listener is told; on failure the error listener does nothing, so nothing is logged
     * and onDeviceAdd is never called.
     */
    private void loadDeviceDescription(final String url) {
        StringRequest vtnUpnpDeviceRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing must come before the log line and onDeviceAdd, or the listener would get
                // a device with no friendly name or services; a parse error is only logged inside,
                // so the listener is still called with whatever fields were filled.
                parseDeviceDescription(response);
                Logger.info(TAG, "Device ready: " + mVtnUpnpDevice.getFriendlyName() + ": " + url);
                mVtnUpnpDevice.getListener().onDeviceAdd(mVtnUpnpDevice);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                // Low priority lets other requests on the shared queue be served first.
                return Request.Priority.LOW;
            }
        };

        RequestQueueHolder.getInstance(mContext).add(vtnUpnpDeviceRequest);
    }

    /**
     * Fills the device's scalar fields from the children of <device>; readText, skip and the list
     * parsers each consume through their element's end tag, so the next END_TAG this loop sees is
     * the closing </device>.
     */
    private void parseDevice(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "device");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("deviceType".equals(name)) {
                mVtnUpnpDevice.deviceType = XmlParserHelper.readText(parser, "deviceType", ns);
            } else if ("friendlyName".equals(name)) {
                mVtnUpnpDevice.friendlyName = XmlParserHelper.readText(parser, "friendlyName", ns);
            } else if ("manufacturer".equals(name)) {
                mVtnUpnpDevice.manufacturer = XmlParserHelper.readText(parser, "manufacturer", ns);
            } else if ("manufacturerURL".equals(name)) {
                mVtnUpnpDevice.manufacturerURL = XmlParserHelper.readText(parser, "manufacturerURL", ns);
            } else if ("modelDescription".equals(name)) {
                mVtnUpnpDevice.modelDescription = XmlParserHelper.readText(parser, "modelDescription", ns);
            } else if ("modelName".equals(name)) {
                mVtnUpnpDevice.modelName = XmlParserHelper.readText(parser, "modelName", ns);
            } else if ("modelNumber".equals(name)) {
                mVtnUpnpDevice.modelNumber = XmlParserHelper.readText(parser, "modelNumber", ns);
            } else if ("modelURL".equals(name)) {
                mVtnUpnpDevice.modelURL = XmlParserHelper.readText(parser, "modelURL", ns);
            } else if ("serialNumber".equals(name)) {
                mVtnUpnpDevice.serialNumber = XmlParserHelper.readText(parser, "serialNumber", ns);
            } else if ("UDN".equals(name)) {
                mVtnUpnpDevice.UDN = XmlParserHelper.readText(parser, "UDN", ns);
            } else if ("UPC".equals(name)) {
                mVtnUpnpDevice.UPC = XmlParserHelper.readText(parser, "UPC", ns);
            } else if ("iconList".equals(name)) {
                // Icons and services are appended to the device's lists, so a second iconList or
                // serviceList element would add to, not replace, the entries.
                parseIconList(parser);
            } else if ("serviceList".equals(name)) {
                parseServiceList(parser);
            } else if ("deviceList".equals(name)) {
                // embedded devices are not parsed
                XmlParserHelper.skip(parser);
            } else if ("presentationURL".equals(name)) {
                mVtnUpnpDevice.presentationURL = XmlParserHelper.readText(parser, "presentationURL", ns);
            } else {
                // Unknown children, including nested ones, are skipped whole so the loop stays at
                // <device> depth.
                XmlParserHelper.skip(parser);
            }
        }
    }

    /**
     * Parses the whole response string; any XML or IO error is logged and swallowed, leaving the
     * device partly filled up to the failing element.
     */
    private void parseDeviceDescription(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespace processing off, tag names are compared as written and xmlns is
            // readable as an ordinary attribute.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            // Moves to the first start tag, skipping the prolog and whitespace; if the first
            // element is not <root>, require in parseRootTag throws and the error is logged.
            parser.nextTag();
            parseRootTag(parser);
        } catch (XmlPullParserException | IOException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Builds one icon from an <icon> element and appends it after the closing tag, even when some
     * children are missing, so absent numbers stay 0 and absent strings stay null.
     */
    private void parseIcon(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "icon");
        VtnUpnpDeviceIcon vtnUpnpDeviceIcon = new VtnUpnpDeviceIcon();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("mimetype".equals(name)) {
                vtnUpnpDeviceIcon.mimetype = XmlParserHelper.readText(parser, "mimetype", ns);
            } else if ("width".equals(name)) {
                try {
                    // A value such as "48px" makes parseInt throw; the catch below leaves width at
                    // 0, and readText has already consumed the element, so parsing continues with
                    // the next child.
                    vtnUpnpDeviceIcon.width = Integer.parseInt(XmlParserHelper.readText(parser, "width", ns));
                } catch (NumberFormatException nfe) {
                    // malformed numbers are ignored
                }
            } else if ("height".equals(name)) {
                try {
                    vtnUpnpDeviceIcon.height = Integer.parseInt(XmlParserHelper.readText(parser, "height", ns));
                } catch (NumberFormatException nfe) {
                    // malformed numbers are ignored
                }
            } else if ("depth".equals(name)) {
                try {
                    vtnUpnpDeviceIcon.depth = Integer.parseInt(XmlParserHelper.readText(parser, "depth", ns));
                } catch (NumberFormatException nfe) {
                    // malformed numbers are ignored
                }
            } else if ("url".equals(name)) {
                vtnUpnpDeviceIcon.url = XmlParserHelper.readText(parser, "url", ns);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
        mVtnUpnpDevice.iconList.add(vtnUpnpDeviceIcon);
    }

    /**
     * Only <icon> children produce icons; any other child is skipped.
     */
    private void parseIconList(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "iconList");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("icon".equals(name)) {
                parseIcon(parser);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
    }

    /**
     * Walks the children of <root>, dispatching on tag name; text between elements is ignored by
     * the START_TAG check.
     */
    private void parseRootTag(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "root");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // These attributes are read from each child's start tag, not from <root>, on every
            // pass, so the last child reached decides both values, and a child without the
            // attribute sets them to null.
            mVtnUpnpDevice.xmlns = parser.getAttributeValue(null, "xmlns");
            mVtnUpnpDevice.configId = parser.getAttributeValue(null, "configId");
            if ("specVersion".equals(name)) {
                parseSpecVersion(parser);
            } else if ("URLBase".equals(name)) {
                mVtnUpnpDevice.URLBase = XmlParserHelper.readText(parser, "URLBase", ns);
            } else if ("device".equals(name)) {
                parseDevice(parser);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
    }

    /**
     * Builds one service from a <service> element and appends it after the closing tag; missing
     * children leave the matching field null.
     */
    private void parseService(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "service");
        VtnUpnpService vtnUpnpService = new VtnUpnpService();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("serviceType".equals(name)) {
                vtnUpnpService.serviceType = XmlParserHelper.readText(parser, "serviceType", ns);
            } else if ("serviceId".equals(name)) {
                vtnUpnpService.serviceId = XmlParserHelper.readText(parser, "serviceId", ns);
            } else if ("SCPDURL".equals(name)) {
                vtnUpnpService.SCPDURL = XmlParserHelper.readText(parser, "SCPDURL", ns);
            } else if ("controlURL".equals(name)) {
                vtnUpnpService.controlURL = XmlParserHelper.readText(parser, "controlURL", ns);
            } else if ("eventSubURL".equals(name)) {
                vtnUpnpService.eventSubURL = XmlParserHelper.readText(parser, "eventSubURL", ns);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
        mVtnUpnpDevice.serviceList.add(vtnUpnpService);
    }

    /**
     * Only <service> children produce services; any other child is skipped.
     */
    private void parseServiceList(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "serviceList");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("service".equals(name)) {
                parseService(parser);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
    }

    /**
     * Major and minor are kept as the raw text, not parsed as numbers.
     */
    private void parseSpecVersion(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "specVersion");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("major".equals(name)) {
                mVtnUpnpDevice.specVersion_major = XmlParserHelper.readText(parser, "major", ns);
            } else if ("minor".equals(name)) {
                mVtnUpnpDevice.specVersion_minor = XmlParserHelper.readText(parser, "minor", ns);
            } else {
                XmlParserHelper.skip(parser);
            }
        }
    }

    /**
     * Returns immediately after queueing the request, so the caller must wait for onDeviceAdd
     * before reading the device's fields.
     */
    public VtnUpnpDevice parse() {
        loadDeviceDescription(url);
        return mVtnUpnpDevice;
    }

}
