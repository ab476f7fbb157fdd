/*
 * Reads a user's active transaction from JSON: the video name and the plan expiry, each "" when
 * absent.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserActiveTransaction extends VtnBaseNode {

    public VtnUserActiveTransaction(JSONObject obj) {
        super(obj);
    }

    public String getVideoName() {
        return getObj().optString("video_name", "");
    }

    /**
     * The expiry is returned exactly as stored, with no date parsing.
     */
    public String getPlanExpiry() {
        return getObj().optString("plan_expiry", "");
    }
}
