/*
 * Finds UPnP media renderers on the local network and tracks them by the URL of their description.
 * setup must run first to split the configured search address into host and port; until it does,
 * search does nothing. Each round sends one M-SEARCH from a worker thread and collects LOCATION
 * values from matching replies until a deadline. It then hands that set to the main thread, where
 * new locations become devices that tell the listener once ready. Known locations missing from the
 * set are dropped and reported as removed. mDevices is read and changed only in onSearchDone,
 * which runs on the main thread.
 */
package com.jalnelin.dlna.lib.upnp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.util.VtnDlnaUtil;
import com.jalnelin.player.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import logging.Logger;

/**
 * UPnP control point: searches for media renderers with SSDP M-SEARCH (sent to the address in
 * R.string.vtn_dlna_ssdp_search_address), reads each new device's description and tells the
 * listener; a known device that no longer answers a search is removed.
 */
public class ControlPoint {

    private static final String TAG = "ControlPoint";
    private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Replies may be spread over up to MX seconds, so the listen deadline is this plus 500 ms,
     * i.e. 2500 ms.
     */
    private static final int MX_SECONDS = 2;
    /**
     * Caps the replies read in one round at 64; the deadline or this cap ends the loop, whichever
     * comes first.
     */
    private static final int MAX_REPLIES = 64;

    private final Context mContext;
    /**
     * Bound to the main looper, so search results are applied on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, VtnUpnpDevice> mDevices = new HashMap<>();
    private ControlPointListener mListener;
    private String mSearchHost;
    private int mSearchPort;

    public ControlPoint(Context context) {
        // The application context is kept instead of the caller's, so a short-lived context is not
        // held.
        mContext = context.getApplicationContext();
    }

    public void registerListener(ControlPointListener listener) {
        mListener = listener;
    }

    /**
     * Reads where searches go.
     */
    public void setup() {
        String address = mContext.getString(R.string.vtn_dlna_ssdp_search_address);
        // Splits at the last colon, so "a.b.c.d:1900" gives host "a.b.c.d" and port 1900.
        int colon = address.lastIndexOf(':');
        mSearchHost = address.substring(0, colon);
        mSearchPort = Integer.parseInt(address.substring(colon + 1));
    }

    /**
     * One search round on a worker thread; the devices found are handled on the main thread.
     */
    public void search() {
        if (mSearchHost == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking socket work stays on this thread; only the finished set is posted
                // across.
                final Set<String> locations = searchLocations();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSearchDone(locations);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Sends the M-SEARCH and collects the LOCATION of every renderer that answers within MX
     * seconds (plus a margin).
     */
    private Set<String> searchLocations() {
        Set<String> locations = new HashSet<>();
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + mSearchHost + ":" + mSearchPort + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + MX_SECONDS + "\r\n"
                + "ST: " + SEARCH_TARGET + "\r\n\r\n";
        // try-with-resources closes the socket on every path, including the failures logged below.
        try (MulticastSocket socket = new MulticastSocket()) {
            NetworkInterface ni = VtnDlnaUtil.getActiveNetworkInterface();
            if (ni != null) {
                socket.setNetworkInterface(ni);
            }
            byte[] data = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(mSearchHost), mSearchPort));
            // The deadline is fixed once, so each receive timeout below shrinks and the whole
            // round ends near it.
            long deadline = System.currentTimeMillis() + MX_SECONDS * 1000L + 500;
            // One buffer is reused for every reply; a datagram longer than 4096 bytes is cut to
            // that length.
            byte[] buffer = new byte[4096];
            for (int i = 0; i < MAX_REPLIES; i++) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                // The timeout is the time still left, e.g. 900 ms when 1600 ms have passed.
                socket.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    // A timeout ends the round normally, keeping the locations found so far.
                    break;
                }
                String location = parseLocation(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII));
                if (location != null) {
                    // Kept in a set, so a renderer that answers twice counts once.
                    locations.add(location);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A failure ends the round with whatever was collected, possibly nothing, and
            // onSearchDone then treats every known device as gone.
            Logger.error(TAG, "search failed: " + e);
        }
        return locations;
    }

    /**
     * The LOCATION header of a search reply for a renderer, or null.
     */
    static String parseLocation(String reply) {
        // Only successful search replies count; any other start line gives null.
        if (!reply.startsWith("HTTP/1.1 200")) {
            return null;
        }
        String location = null;
        boolean renderer = false;
        for (String line : reply.split("\r\n")) {
            int colon = line.indexOf(':');
            // Lines with no colon, such as the status line, or with a colon in first position are
            // skipped.
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if ("LOCATION".equalsIgnoreCase(name)) {
                location = value;
            } else if ("ST".equalsIgnoreCase(name)) {
                // If ST appears more than once, the last one decides.
                renderer = value.contains("MediaRenderer");
            }
        }
        // A reply without a MediaRenderer ST or without LOCATION gives null.
        return renderer ? location : null;
    }

    private void onSearchDone(Set<String> locations) {
        for (String location : locations) {
            if (!mDevices.containsKey(location)) {
                Logger.debug(TAG, "found " + location);
                VtnUpnpDevice device = VtnUpnpDevice.createInstanceFromXML(mContext, location);
                // The device is registered with the listener here; the add callback comes later
                // from the device itself.
                device.notifyWhenReady(mListener);
                // Stored at once, so the next round does not create a second device for this
                // location.
                mDevices.put(location, device);
            }
        }
        // An explicit iterator lets entries be removed while the map is being walked.
        Iterator<Map.Entry<String, VtnUpnpDevice>> known = mDevices.entrySet().iterator();
        while (known.hasNext()) {
            Map.Entry<String, VtnUpnpDevice> entry = known.next();
            // One missed round is enough to remove a device, e.g. a renderer whose reply was lost.
            if (!locations.contains(entry.getKey())) {
                known.remove();
                if (mListener != null) {
                    mListener.onDeviceRemove(entry.getValue());
                }
            }
        }
    }
}
