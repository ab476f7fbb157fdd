/*
 * Queries an AVTransport service for the current playback position and track details. The
 * constructor binds the device's first service whose id contains "AVTransport", and the request
 * always sends InstanceID 0. A non-empty SOAP response is walked with a namespace-aware pull
 * parser, and the listed fields are stored. Then received(this) hands the filled object to the
 * subclass, which reads it through the getters. An error response or malformed XML never reaches
 * received().
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper.getter;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;
import com.jalnelin.dlna.lib.upnp.device.parse.XmlParserHelper;

import logging.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class GetPositionInfo extends ActionCallback {

    /**
     * getActionName() returns a constant, so calling it during field initialisation already gives
     * "GetPositionInfo".
     */
    private String TAG = getActionName();
    private VtnUpnpDevice device;
    private VtnUpnpService service;
    private String Track;
    private String TrackDuration;
    private String TrackMetaData;
    private String TrackURI;
    private String RelTime;
    private String AbsTime;
    private String RelCount;
    private String AbsCount;

    public GetPositionInfo(final VtnUpnpDevice d) {
        device = d;
        // The result can be null when the device has no AVTransport service. The executor then
        // fails while building the request and reports the failure to this callback.
        service = device.findService("AVTransport");
    }

    /**
     * The parse-and-notify steps run in a single try, so a parse error skips received() and is
     * only logged.
     */
    private void parseActionResponse(final String response) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));
            // nextTag() places the parser on the root element, so the first parseResponseTag call
            // walks the root's children and returns at its end tag.
            parser.nextTag();

            parseResponseTag(parser);

            received(this);

        } catch (XmlPullParserException | IOException xppe) {
            Logger.error(TAG, xppe.getLocalizedMessage());
        }

    }

    /**
     * Reads start tags until the end tag that closes the current level. Container elements
     * (Envelope, Body, GetPositionInfoResponse) recurse one level, and each known field is read as
     * text. Namespace processing makes getName() return local names, so prefixes such as s: or u:
     * do not affect matching. Other elements are passed to XmlParserHelper.skip.
     */
    private void parseResponseTag(final XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.END_TAG)) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String prefix = parser.getPrefix();
            String name = parser.getName();

            if ("Envelope".equals(name)) {
                parseResponseTag(parser);
            } else if ("Body".equals(name)) {
                parseResponseTag(parser);
            } else if ((getActionName() + "Response").equals(name)) {
                parseResponseTag(parser);
            } else if ("Track".equals(name)) {
                Track = XmlParserHelper.readText(parser);
            } else if ("TrackDuration".equals(name)) {
                TrackDuration = XmlParserHelper.readText(parser);
            } else if ("TrackMetaData".equals(name)) {
                TrackMetaData = XmlParserHelper.readText(parser);
            } else if ("TrackURI".equals(name)) {
                TrackURI = XmlParserHelper.readText(parser);
            } else if ("RelTime".equals(name)) {
                RelTime = XmlParserHelper.readText(parser);
            } else if ("AbsTime".equals(name)) {
                AbsTime = XmlParserHelper.readText(parser);
            } else if ("RelCount".equals(name)) {
                RelCount = XmlParserHelper.readText(parser);
            } else if ("AbsCount".equals(name)) {
                AbsCount = XmlParserHelper.readText(parser);
            } else {
                Logger.debug(TAG,"TAG SKIPPED: prefix: " + prefix + ", name: " + name);
                // SKIP
                XmlParserHelper.skip(parser);
            }
        }
    }

    public abstract void received(final GetPositionInfo action);

    /**
     * A zero-length response, as the executor passes on errors, is not parsed, so received() is
     * not called and the fields keep their earlier values.
     */
    @Override
    protected void actionResponse(final String pResponse) {
        super.actionResponse(pResponse);
        if ((pResponse != null) && (pResponse.length() > 0)) {
            parseActionResponse(pResponse);
        }
    }

    public String getAbsCount() {
        return AbsCount;
    }

    public String getAbsTime() {
        return AbsTime;
    }

    @Override
    protected String getActionName() {
        return "GetPositionInfo";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> hm = new HashMap<>();
        // InstanceID 0 is the only instance this action addresses.
        hm.put("InstanceID", "0");
        return hm;
    }

    @Override
    protected VtnUpnpDevice getDevice() {
        return device;
    }

    public String getRelCount() {
        return RelCount;
    }

    public String getRelTime() {
        return RelTime;
    }

    @Override
    protected VtnUpnpService getService() {
        return service;
    }

    public String getTrack() {
        return Track;
    }

    public String getTrackDuration() {
        return TrackDuration;
    }

    public String getTrackURI() {
        return TrackURI;
    }


}
