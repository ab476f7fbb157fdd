/*
 * Gets the cast service API from the service's local binder.
 */
package com.jalnelin.cast;

import com.jalnelin.cast.lib.CastServiceApi;

public class CastServiceHelper {
    public static CastServiceApi getService(VtnCastService.LocalBinder binder) {
        return binder.getService();
    }
}
