/*
 * Feeds a hand-written SOAP reply to GetPositionInfo.actionResponse and checks the result through
 * an overridden received callback. The fields inside the envelope's body must be read, entities
 * decoded, and an unknown extra element must not stop the parse. An empty reply is also fed, to
 * show that it is not delivered. The device's URL is never fetched here.
 */
package com.jalnelin.dlna.lib.upnp.device.action.helper.getter;

import static org.junit.Assert.assertEquals;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetPositionInfoTest {

    @Test
    public void soapReplyFieldsAreReadThroughTheEnvelope() {
        VtnUpnpDevice device = new VtnUpnpDevice(RuntimeEnvironment.getApplication(), "http://127.0.0.1/d.xml");
        // A one-element array lets the anonymous subclass hand the parsed response back; received
        // runs synchronously, so no waiting is needed.
        final GetPositionInfo[] got = new GetPositionInfo[1];
        GetPositionInfo action = new GetPositionInfo(device) {
            @Override
            public void received(GetPositionInfo response) {
                got[0] = response;
            }
        };
        // TrackMetaData carries escaped markup and TrackURI an escaped &amp;; the nested Extra
        // element is not one the action reads.
        action.actionResponse("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:GetPositionInfoResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
                + "<Track>1</Track><TrackDuration>0:02:00</TrackDuration><TrackMetaData>&lt;DIDL-Lite/&gt;</TrackMetaData>"
                + "<TrackURI>http://h/v.mp4?a=1&amp;b=2</TrackURI><RelTime>0:00:45</RelTime><AbsTime>NOT_IMPLEMENTED</AbsTime>"
                + "<Extra><x>1</x></Extra></u:GetPositionInfoResponse></s:Body></s:Envelope>");

        assertEquals("0:02:00", got[0].getTrackDuration());
        assertEquals("0:00:45", got[0].getRelTime());
        // The escaped &amp; comes back as a plain &.
        assertEquals("http://h/v.mp4?a=1&b=2", got[0].getTrackURI());
        // Text values are returned as given, even a placeholder such as NOT_IMPLEMENTED.
        assertEquals("NOT_IMPLEMENTED", got[0].getAbsTime());

        // an error reply ("" from the executor) reaches no one
        got[0] = null;
        action.actionResponse("");
        assertEquals(null, got[0]);
    }
}
