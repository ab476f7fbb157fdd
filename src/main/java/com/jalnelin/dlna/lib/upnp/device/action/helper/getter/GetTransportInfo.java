/*
 * Asks an AVTransport service for its transport state, status and speed, in the same way as
 * GetPositionInfo. The constructor binds the device's first AVTransport service, and the request
 * sends InstanceID 0. A non-empty response is parsed into the three fields before received(this)
 * is called. Instances report themselves as cancelable, so a newer action that lists
 * "GetTransportInfo" can drop one that is still waiting in the executor queue.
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

public abstract class GetTransportInfo extends ActionCallback {

    private String TAG = getActionName();
    private VtnUpnpDevice device;
    private VtnUpnpService service;
    private String CurrentTransportState;
    /**
     * Always true here. VtnActionExecutor checks it together with the new callback's cancelable
     * list before removing this entry from the queue.
     */
    private boolean mIsCancelableInstance = true;
    private String CurrentTransportStatus;
    private String CurrentSpeed;

    public GetTransportInfo(final VtnUpnpDevice d) {
        device = d;
        // The result is null when no service id contains "AVTransport".
        service = device.findService("AVTransport");
    }

    /**
     * Parse errors are logged under the action name, and received() is skipped.
     */
    private void parseActionResponse(final String response) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));
            parser.nextTag();

            parseResponseTag(parser);

            received(this);

        } catch (XmlPullParserException | IOException xppe) {
            Logger.error(TAG, xppe.getLocalizedMessage());
        }

    }

    /**
     * Recurses through Envelope, Body and GetTransportInfoResponse, stores the three known fields
     * by local name and skips any other element. It returns at the end tag of the level it started
     * on.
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
            } else if ("CurrentTransportState".equals(name)) {
                CurrentTransportState = XmlParserHelper.readText(parser);
            } else if ("CurrentTransportStatus".equals(name)) {
                CurrentTransportStatus = XmlParserHelper.readText(parser);
            } else if ("CurrentSpeed".equals(name)) {
                CurrentSpeed = XmlParserHelper.readText(parser);
            } else {
                Logger.debug(TAG,"TAG SKIPPED: prefix: " + prefix + ", name: " + name);
                // SKIP
                XmlParserHelper.skip(parser);
            }
        }
    }

    public abstract void received(final GetTransportInfo action);

    /**
     * Parsing runs only for a non-empty response, so the empty string sent on errors leaves the
     * earlier state in place and does not call received().
     */
    @Override
    protected void actionResponse(final String pResponse) {
        super.actionResponse(pResponse);
        if ((pResponse != null) && (pResponse.length() > 0)) {
            parseActionResponse(pResponse);
        }
    }


    @Override
    protected String getActionName() {
        return "GetTransportInfo";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("InstanceID", "0");
        return hm;
    }

    /**
     * The value is the raw text from the response; it is null until a response has been parsed.
     */
    public String getCurrentTransportState(){
        return CurrentTransportState;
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
    public boolean isCancelableInstance() {
        return mIsCancelableInstance;
    }

}
