/*
 * Finds the network interface to use for DLNA: the first one that is up, is not loopback, has a
 * name starting with "wlan" and holds at least one non-IPv6 address, or null when none matches.
 */
package com.jalnelin.dlna.lib.util;

import logging.Logger;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class VtnDlnaUtil {
    public static NetworkInterface getActiveNetworkInterface() throws IOException {
        final String TAG = "VtnDlnaUtil";
        NetworkInterface ni = null;

        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            Logger.debug(TAG, intf.getDisplayName());

            if (intf.isLoopback() || !intf.isUp()) {
                continue;
            }

            // Only wlan interfaces count, so wired or mobile interfaces are never returned.
            if (!intf.getName().startsWith("wlan")) {
                continue;
            }

            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                // Every IPv6 address is skipped here, so an interface is chosen only through an
                // IPv4 address.
                if ((addr instanceof Inet6Address) || (addr instanceof Inet6Address && !addr.isReachable(3 * 1000))) {
                    continue;
                }
                Logger.debug(TAG, "myip: " + String.format("ni: %s, ia: %s\n", intf, addr));
                ni = intf;
                break;
            }

            // Stops at the first matching interface, so the order NetworkInterface reports decides
            // the pick when several qualify.
            if (ni != null) {
                break;
            }
        }
        return ni;
    }

}
