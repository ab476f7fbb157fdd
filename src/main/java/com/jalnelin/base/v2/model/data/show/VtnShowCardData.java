/*
 * Wraps a show card's JSON. The title is read from "title", and getNavURL turns the data item
 * "url" into a URL node for navigation.
 */
package com.jalnelin.base.v2.model.data.show;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "ShowCard".
 */
public class VtnShowCardData extends VtnCardData {

    public VtnShowCardData(JSONObject obj) {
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
