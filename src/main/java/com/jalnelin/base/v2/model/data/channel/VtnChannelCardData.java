/*
 * Channel card. Its title key is "title", and getNavURL builds a new VtnNodeUrl from the "url"
 * data item each time it is called.
 */
package com.jalnelin.base.v2.model.data.channel;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "ChannelCard" card.
 */
public class VtnChannelCardData extends VtnCardData {

    public VtnChannelCardData(JSONObject obj) {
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
