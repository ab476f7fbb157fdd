/*
 * Tests the UPnP device description against the renderer served by the test backend.
 * createInstanceFromXML loads the description in the background, and the listener given to
 * notifyWhenReady gets onDeviceAdd once the device is filled. The test then checks the name, UDN,
 * renderer type, AVTransport control URL and the choice of icon. A device built with the plain
 * constructor checks that getResolvedUrl leaves a path containing a space as it is.
 */
package com.jalnelin.dlna.lib.upnp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnelin.dlna.lib.upnp.ControlPointListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
public class VtnUpnpDeviceTest {

    @BeforeClass
    public static void startRenderer() {
        DlnaRenderer.start();
    }

    @Test
    public void descriptionFillsTheDeviceAndResolvesItsUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener hand the device back.
        final VtnUpnpDevice[] added = new VtnUpnpDevice[1];
        VtnUpnpDevice device = VtnUpnpDevice.createInstanceFromXML(context, "http://127.0.0.1:" + DlnaRenderer.HTTP_PORT + "/description.xml");
        device.notifyWhenReady(new ControlPointListener() {
            @Override
            public void onDeviceAdd(VtnUpnpDevice d) {
                added[0] = d;
            }

            @Override
            public void onDeviceRemove(VtnUpnpDevice d) {
            }
        });
        // Up to 200 rounds of running posted main-looper work and sleeping 50 ms, about 10 s in
        // all, for the background load to report.
        for (int i = 0; i < 200 && added[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Still null here means the device never became ready within the loop.
        assertNotNull(added[0]);
        assertEquals("Living Room Renderer", device.getFriendlyName());
        assertEquals(DlnaRenderer.UDN, device.getUDN());
        assertTrue(device.isRenderer());
        // The control URL is kept as the description's path, while the icon URL below comes back
        // resolved.
        assertEquals("/control/AVTransport", device.findService("AVTransport").getControlURL());
        assertEquals(2, device.getIconList().size());
        // the exact-size PNG wins, resolved against the description URL
        assertEquals("http://127.0.0.1:" + DlnaRenderer.HTTP_PORT + "/icon48.png", device.getIconUrl(48, 48));
    }

    @Test
    public void iconPathWithASpaceIsReturnedUnchanged() {
        // Built directly, with nothing fetched; the description URL serves only as the base for
        // resolving.
        VtnUpnpDevice device = new VtnUpnpDevice(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + DlnaRenderer.HTTP_PORT + "/description.xml");
        assertEquals("/my icon.png", device.getResolvedUrl("/my icon.png"));
    }
}
