/*
 * Wraps a generic card's JSON, with its title under "title" and its target under the data item
 * "url". getNavURL builds a URL node from that item.
 */
package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "Card" card.
 */
public class VtnMiscCardData extends VtnCardData {

    public VtnMiscCardData(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("url"));
    }
}
