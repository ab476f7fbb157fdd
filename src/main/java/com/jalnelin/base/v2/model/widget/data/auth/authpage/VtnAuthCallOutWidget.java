/*
 * Reads the auth call-out widget. Login, register and explore targets come from data items wrapped
 * as URL nodes, and a meta flag says whether the explore link is shown.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnAuthCallOutWidget extends VtnBaseWidget {

    public VtnAuthCallOutWidget(JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getLoginURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("loginURL"));
    }

    public VtnNodeUrl getRegisterURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("registerURL"));
    }

    public VtnNodeUrl getExploreURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("exploreURL"));
    }

    /**
     * Read from meta, not data. A missing flag hides the explore link.
     */
    public boolean showExploreLinkYN() {
        return getMeta().optBoolean("showExploreLinkYN", false);
    }
}
