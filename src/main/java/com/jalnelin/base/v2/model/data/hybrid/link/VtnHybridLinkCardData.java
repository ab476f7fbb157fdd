/*
 * Exposes a hybrid link card's fields from the inherited card JSON: the "label" text from the data
 * map, and the "primary" object inside the "action" data item wrapped as a VtnNodeUrl.
 */
package com.jalnelin.base.v2.model.data.hybrid.link;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnHybridLinkCardData extends VtnCardData {

    public VtnHybridLinkCardData(JSONObject json) {
        super(json);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public String getLabel() {
        return this.getData().optString("label");
    }

    /**
     * Shared by getPrimary, which then reads the nested "primary" object from the result.
     */
    private JSONObject getAction() {
        return getJSONObjectDataItem("action");
    }

    public VtnNodeUrl getPrimary() {
        JSONObject primary = getAction().optJSONObject("primary");
        return new VtnNodeUrl(primary);
    }
}
