package com.jalnelin.lib;

import android.content.Context;
import android.net.NetworkCapabilities;

/**
 * Transport of the active network. Both answer false with no context or no active network.
 */
public class VtnConnectivity {

    private VtnConnectivity() { }

    public static boolean isConnectedWifi(Context context) {
        NetworkCapabilities caps = VtnUtils.getActiveNetworkCapabilities(context);
        return (caps != null) && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkCapabilities caps = VtnUtils.getActiveNetworkCapabilities(context);
        return (caps != null) && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
