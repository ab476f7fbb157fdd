/*
 * Catch-up radio card. Its title is read under the "title" key, and getNavURL wraps the "url" data
 * item in a new VtnNodeUrl on each call.
 */
package com.jalnelin.base.v2.model.data.catchup;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "CatchupRadioCard" card.
 */
public class VtnCatchupRadioCardData extends VtnCardData {

    public VtnCatchupRadioCardData(JSONObject obj) {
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
