/*
 * Navigates a nested review form inside the widget data. data.form.data.inputFields holds the
 * rating and comment inputs, data.form.meta.inputFields holds the comment display settings, and
 * data.form.data.action_buttons holds the form's button. Each private getter steps one level down,
 * and each public getter wraps the object it reaches in a node type. Other getters read the
 * subline and the action buttons at the widget's top level, build a list of comment cards, and
 * pull a video id from the URL parameters of the all-reviews button.
 */
package com.jalnelin.base.v2.model.widget.data.reviewsAndComments;

import com.jalnelin.base.v2.model.data.reviewsAndComments.VtnCommentsCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.reviewsAndComments.VtnNodeDataReviewAndComments;
import com.jalnelin.base.v2.model.node.reviewsAndComments.VtnNodeMetaReviewAndComments;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnReviewsAndCommentsWidget extends VtnBaseWidget {

    public VtnReviewsAndCommentsWidget(JSONObject widgetData) {
        super(widgetData);
    }
    //FORM DATA//
    private JSONObject getForm(){
        return getJSONObjectDataItem("form");
    }
    private JSONObject getFormData(){
        return getJSONObject(getForm(), "data");
    }
    private JSONObject getDataInputFields(){
        return getJSONObject(getFormData(), "inputFields");
    }
    /**
     * Returns the inner data object of ratingField, or a new empty object when ratingField or its
     * data is absent, so the node wrapper receives a non-null object.
     */
    private JSONObject getRatingFieldData(){
        JSONObject obj = getJSONObject(getDataInputFields(), "ratingField");
        if(obj != null){
            obj = obj.optJSONObject("data");
            if(obj != null){
                return obj;
            }
        }
        return new JSONObject();
    }
    /**
     * Applies the same fallback as the rating field, but to commentInput.
     */
    private JSONObject getCommentInput(){
        JSONObject obj = getJSONObject(getDataInputFields(), "commentInput");
        if(obj != null){
            obj = obj.optJSONObject("data");
            if(obj != null){
                return obj;
            }
        }
        return new JSONObject();
    }
    //FORM META//
    private JSONObject getFormMeta(){
        return getJSONObject(getForm(), "meta");
    }
    private JSONObject getMetaInputFields(){
        return getJSONObject(getFormMeta(), "inputFields");
    }
    /**
     * Falls back to an empty object when commentInput is absent from the meta input fields.
     */
    private JSONObject getCommentInputMeta(){
        JSONObject obj = getMetaInputFields().optJSONObject("commentInput");
        return (obj == null) ? new JSONObject() : obj;
    }
    //RATING FIELD
    public VtnNodeDataReviewAndComments getVtnNodeDataRatingField(){
        return new VtnNodeDataReviewAndComments(getRatingFieldData());
    }
    //COMMENTS FIELD
    public VtnNodeDataReviewAndComments getVtnNodeDataCommentsField(){
        return new VtnNodeDataReviewAndComments(getCommentInput());
    }
    public VtnNodeMetaReviewAndComments getVtnNodeMetaCommentsField(){
        return new VtnNodeMetaReviewAndComments(getCommentInputMeta());
    }

    /**
     * The subline text comes from data while its display properties come from meta; the two are
     * wrapped separately.
     */
    public VtnNodeDataPropertyValue subLine(){
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("subline"));
    }
    public VtnNodeMetaPropertyText metaSubLine(){
        return new VtnNodeMetaPropertyText(getJSONObject(getMeta(), "subline"));
    }

    private JSONObject getActionButtons(){
        return getJSONObject(getData(), "action_buttons");
    }
    private JSONObject getFormActionButtons(){
        return getJSONObject(getFormData(), "action_buttons");
    }

    /**
     * The form button lives under form.data.action_buttons, while getActionButtonPrimary reads
     * data.action_buttons at the top level instead.
     */
    public VtnNodeActionButton getFormActionButtonPrimary(){
        return new VtnNodeActionButton(getFormActionButtons().optJSONObject("primary"));
    }
    public VtnNodeActionButton getActionButtonPrimary(){
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public JSONObject metaActionButton(){
        return getJSONObject(getMeta(), "action_buttons");
    }
    public VtnNodeMetaPropertyText metaActionButtonPrimary(){
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
    }

    /**
     * Builds a new list in array order, empty when cards is missing; non-object entries reach
     * VtnCommentsCardData as null.
     */
    public List<VtnCommentsCardData> getCommentsCard() {
        List<VtnCommentsCardData> cards = new ArrayList<>();
        JSONArray data = getData().optJSONArray("cards");
        if(data != null) {
            for(int i=0; i < data.length(); i++) {
                cards.add(new VtnCommentsCardData(data.optJSONObject(i)));
            }
        }
        return cards;
    }

    private boolean hasGetAllReviewsRating(){
        return getData().has("get_all_reviews_ratings");
    }
    /**
     * Uses an empty object when the key is missing, so the primary button is then built from a
     * null object.
     */
    private JSONObject getGetAllReviewsRating(){
        return hasGetAllReviewsRating() ? getJSONObject(getData(), "get_all_reviews_ratings") : new JSONObject();
    }
    public VtnNodeActionButton getGetAllReviewsRatingPrimary(){
        return new VtnNodeActionButton(getGetAllReviewsRating().optJSONObject("primary"));
    }

    /**
     * Follows the primary button to its data URL and then to that URL's parameter map, returning
     * whatever the map holds for video_id.
     */
    public String getReviewsRatingVideoId(){
        String videoId = getGetAllReviewsRatingPrimary().getDataURL().getUrlParams().get("video_id");
        return videoId;
    }
}
