/*
 * Wraps a widget's JSON and exposes one value: the "actionURL" data item, wrapped in a new
 * VtnNodeUrl on every call.
 */
package com.jalnelin.base.v2.model.widget.data.telecom.du;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnDuTelecomWidget extends VtnBaseWidget {

    public VtnDuTelecomWidget(JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
}
