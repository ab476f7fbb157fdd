/*
 * Describes a comment box: its character limit, a cloud store collection name, and the actionURL
 * of type "DataURL" that comments go to.
 */
package com.jalnelin.base.v2.model.node.comment;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCommentBox extends VtnBaseNode {

    public VtnNodeCommentBox(JSONObject obj) {
        super(obj);
    }

    /**
     * Gives 200 when "comment_char_limit" is missing or is not an integer.
     */
    public int getCommentCharLimit() {
        return getObj().optInt("comment_char_limit", 200);
    }

    public String getCloudStoreCollection() {
        return getObj().optString("cloud_store_collection", "");
    }

    public String getActionURL() {
        return getUrlOfType("actionURL", "DataURL", "");
    }
}
