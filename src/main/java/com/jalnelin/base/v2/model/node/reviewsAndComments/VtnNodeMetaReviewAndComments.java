/*
 * Carries one display flag for the review and comment section, read from "canShow" and false when
 * the key is missing.
 */
package com.jalnelin.base.v2.model.node.reviewsAndComments;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeMetaReviewAndComments extends VtnBaseNode {

    public VtnNodeMetaReviewAndComments(JSONObject obj) {
        super(obj);
    }

    public boolean canShow() {
        return getObj().
                optBoolean("canShow", false);
    }

}
