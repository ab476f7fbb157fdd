/*
 * Wraps a title card's JSON. The heading is under "title", and getNavURL builds a URL node from
 * the data item "url" for navigation.
 */
package com.jalnelin.base.v2.model.data.title;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "Title" card.
 */
public class VtnTitleCardData extends VtnCardData {

    public VtnTitleCardData(JSONObject obj) {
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
