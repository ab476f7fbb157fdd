/*
 * Reads a hybrid tab's fields from inherited card JSON: label text and the "action" data item (as
 * a VtnNodeUrl) from the data map, and the active flag from the meta map.
 */
package com.jalnelin.base.v2.model.data.hybrid.tab;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnHybridTabData extends VtnCardData {

    public VtnHybridTabData(JSONObject json) {
        super(json);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public VtnNodeUrl getAction() {
        JSONObject actionObj = getJSONObjectDataItem("action");
        VtnNodeUrl action = new VtnNodeUrl(actionObj);
        return action;
    }

    public String getLabel() {
        // An absent "label" gives an empty string.
        return this.getData().optString("label", "");
    }

    /**
     * An absent or unreadable "isActive" counts as false.
     */
    public boolean isActive() {
        return this.getMeta().optBoolean("isActive", false);
    }
}
