/*
 * Read-only view over a device-connect widget's JSON: it exposes an action URL, a display code, an
 * auto-fill flag and a login page, each read from the data or meta objects held by the base
 * widget.
 */
package com.jalnelin.base.v2.model.widget.data.connect;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnDeviceConnectWidget extends VtnBaseWidget {

    public VtnDeviceConnectWidget(JSONObject widgetObj) {
        super(widgetObj);
    }

    public String getActionURL() {
        return getUrlOfType("actionURL","DataURL","");
    }

    public String getDisplayCode() {
        // Returns an empty string when the data has no display_code key.
        return getData().optString("display_code", "");
    }

    public boolean canAutoFillDisplayCodeYN() {
        return getMeta().optBoolean("canAutoFillDisplayCodeYN", false);
    }

    public VtnNodeUrl getLoginPage() {
        return new VtnNodeUrl(getJSONObjectDataItem("login_page"));
    }

}
