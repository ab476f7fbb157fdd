/*
 * Wraps a show-details card's JSON. Its title is under "title", and getNavURL builds a new URL
 * node from the data item "url" on every call.
 */
package com.jalnelin.base.v2.model.data.show.detail;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "ShowDetailsCard" card.
 */
public class VtnShowDetailsCard extends VtnCardData {

    public VtnShowDetailsCard(JSONObject obj) {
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
