/*
 * Reads a comments or reviews card: the "subline" and "description" data items as
 * VtnNodeDataPropertyValue, the "subline" meta item as VtnNodeMetaPropertyText, the rating under
 * "ratingField"/"data", and a 1x1 thumbnail. The rating and thumbnail lookups replace missing
 * nested objects with empty JSONObjects, so they build from empty input instead of null.
 */
package com.jalnelin.base.v2.model.data.reviewsAndComments;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.reviewsAndComments.VtnNodeDataReviewAndComments;

import org.json.JSONObject;

public class VtnCommentsCardData extends VtnCardData {

    public VtnCommentsCardData(JSONObject json) {
        super(json);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public VtnNodeDataPropertyValue subLine() {
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("subline"));
    }

    public VtnNodeDataPropertyValue description() {
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("description"));
    }

    public VtnNodeMetaPropertyText meta_subLine() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("subline"));
    }

    /**
     * Unwraps two levels. For example, {"ratingField":{"data":{...}}} yields the inner object,
     * while a missing "ratingField" or "data" gives a new empty object, so
     * getVtnNodeDataRatingField never passes null.
     */
    private JSONObject getRatingFieldData() {
        JSONObject dataObject = getJSONObject(this.getData(),"ratingField");
        if (dataObject != null) {
            dataObject = dataObject.optJSONObject("data");
            if (dataObject != null) {
                return dataObject;
            }
        }
        return new JSONObject();
    }
    public VtnNodeDataReviewAndComments getVtnNodeDataRatingField() {
        return new VtnNodeDataReviewAndComments(getRatingFieldData());
    }

    /* 'thumbnails'*/
    private JSONObject getPosterObj() {
        JSONObject pObj = this.getData().optJSONObject(getThumbKey());
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    /**
     * Declared final, so subclasses can call this fallback for missing levels but cannot replace
     * it. The group is resolved under getThumbKey().
     */
    protected final JSONObject getPosterDimenObj(String dimen) {
        JSONObject pObj = getPosterObj().optJSONObject(dimen);
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    /**
     * Returns the value at thumbnails, then "1x1", then "640", or "" if any level is missing.
     */
    public String getThumb_r1x1_w640() {
        return getPosterDimenObj("1x1").optString("640", "");
    }

    protected String getThumbKey() {
        return "thumbnails";
    }

}
