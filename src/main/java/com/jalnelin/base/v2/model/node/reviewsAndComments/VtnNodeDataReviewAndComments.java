/*
 * Holds the display texts for a review and comment form, read from one JSON object with
 * empty-string defaults; the subline is wrapped as a property-value node.
 */
package com.jalnelin.base.v2.model.node.reviewsAndComments;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;

import org.json.JSONObject;

public class VtnNodeDataReviewAndComments extends VtnBaseNode {

    public VtnNodeDataReviewAndComments(JSONObject obj) {
        super(obj);
    }

    public String getTitle() {
        return getObj().
                optString("title", "");
    }

    public VtnNodeDataPropertyValue subLine() {
        return new VtnNodeDataPropertyValue(
                getObj().
                        optJSONObject("subline")
        );
    }

    public String getLabel() {
        return getObj().
                optString("label", "");
    }

    public String getPlaceHolder() {
        return getObj().
                optString("placeHolder", "");
    }

    /**
     * Kept as a string: optString turns a numeric value such as 4 into "4", and a missing key
     * gives "0".
     */
    public String getRatingValue() {
        return getObj().
                optString("value", "0");
    }

}
