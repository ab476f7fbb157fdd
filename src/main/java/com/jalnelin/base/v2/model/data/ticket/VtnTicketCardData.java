/*
 * Wraps a ticket card's JSON. The title is read from "title", and getNavURL wraps the data item
 * "url" as a URL node for the card's target.
 */
package com.jalnelin.base.v2.model.data.ticket;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "TicketCard" card.
 */
public class VtnTicketCardData extends VtnCardData {

    public VtnTicketCardData(JSONObject obj) {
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
