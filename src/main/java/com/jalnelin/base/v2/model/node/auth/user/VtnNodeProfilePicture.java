/*
 * Wraps a profile-picture node; the upload API URL is returned only when its type is DataURL,
 * otherwise an empty string.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeProfilePicture extends VtnBaseNode {
    public VtnNodeProfilePicture(JSONObject obj) {
         super(obj);
    }

    public String getUploadApi() {
        return getUrlOfType("uploadApi", "DataURL", "");
    }
}
