/*
 * Wraps a playlist card's JSON. The title is under "title", and getNavURL builds a URL node from
 * the data item "url" for opening the playlist.
 */
package com.jalnelin.base.v2.model.data.playlist;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "PlaylistCard" card.
 */
public class VtnPlaylistData extends VtnCardData {

    public VtnPlaylistData(JSONObject obj) {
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
