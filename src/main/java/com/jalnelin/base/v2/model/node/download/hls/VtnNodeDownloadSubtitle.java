/*
 * One subtitle track: its language code and name, and the remote "url" of the subtitle file. Each
 * field is "" when absent.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

/**
 * One subtitle track of a downloaded video.
 */
public class VtnNodeDownloadSubtitle extends VtnBaseNode {

    public VtnNodeDownloadSubtitle(JSONObject obj) {
        super(obj);
    }

    public String getLanguageCode() {
        return getObj().optString("language_code", "");
    }

    public String getLanguageName() {
        return getObj().optString("language_name", "");
    }

    /**
     * This is the remote address. The downloaded copy's path is looked up by language code through
     * VtnNodeOfflineVideo.getLocalSubtitlePath.
     */
    public String getSubtitleURL() {
        return getObj().optString("url", "");
    }
}
