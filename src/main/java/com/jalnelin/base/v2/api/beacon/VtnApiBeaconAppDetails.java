package com.jalnelin.base.v2.api.beacon;

import android.content.Context;
import android.os.Build;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

/**
 * Reports the app and device details (os_version, device_model, device_make) to the notification track URL; the reply is only logged.
 */
public class VtnApiBeaconAppDetails extends VtnBaseDataAPI {

    public VtnApiBeaconAppDetails(Context context) {
        super(context);
        mParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        mParams.put("device_model", String.valueOf(Build.MODEL));
        mParams.put("device_make", String.valueOf(Build.MANUFACTURER));
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    @Override
    protected void onResult(JSONObject jsonObject) {
        VtnLog.trace("VtnApiBeaconAppDetails: " + jsonObject);
    }

    @Override
    protected void onError() {
        VtnLog.trace("VtnApiBeaconAppDetails: error");
    }
}
