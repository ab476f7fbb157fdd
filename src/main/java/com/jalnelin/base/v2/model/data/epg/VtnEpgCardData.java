/*
 * EPG card. Its title key is "title", and getNavURL builds a new VtnNodeUrl from the "url" data
 * item each time it is called.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "EpgCard" card.
 */
public class VtnEpgCardData extends VtnCardData {

    public VtnEpgCardData(JSONObject obj) {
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
