/*
 * Adds a watchlist membership flag to the inherited text meta properties, read from the wrapped
 * JSON object.
 */
package com.jalnelin.base.v2.model.node.hybrid.meta;

import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;

import org.json.JSONObject;

public class VtnNodeMetaPropertyWatchlist extends VtnNodeMetaPropertyText {

    public VtnNodeMetaPropertyWatchlist(JSONObject obj) {
        super(obj);
    }

    public boolean isInWatchlistYN() {
        return getObj().optBoolean("isInWatchlistYN", false);
    }

    /**
     * Reads the same key with the same false default as the parent, so an absent canShow still
     * yields false.
     */
    @Override
    public boolean canShow() {
        return getObj().optBoolean("canShow", false);
    }

}
