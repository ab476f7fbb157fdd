package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

/**
 * What a widget shows when it has no cards.
 */
public class VtnNoDataCard extends VtnCardData {

    public VtnNoDataCard(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public String getMessage() {
        return getData().optString("message", "");
    }
}
