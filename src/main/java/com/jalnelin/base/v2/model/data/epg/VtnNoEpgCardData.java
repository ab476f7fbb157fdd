/*
 * Card for a channel without programme data. Its title is read under "title", and getMessage
 * returns the message field, or an empty string when it is absent.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

/**
 * A "NoEpgCard": a channel without programme data.
 */
public class VtnNoEpgCardData extends VtnCardData {

    public VtnNoEpgCardData(JSONObject obj) {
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
