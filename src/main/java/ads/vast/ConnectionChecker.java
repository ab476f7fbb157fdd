package ads.vast;

import android.content.Context;

import com.jalnelin.lib.VtnConnectivity;

/**
 * Which transport the active network uses, for the c_type request parameter.
 */
class ConnectionChecker {

    static boolean isWifiConnected(Context context) {
        return VtnConnectivity.isConnectedWifi(context);
    }

    static boolean isMobileConnected(Context context) {
        return VtnConnectivity.isConnectedMobile(context);
    }
}
