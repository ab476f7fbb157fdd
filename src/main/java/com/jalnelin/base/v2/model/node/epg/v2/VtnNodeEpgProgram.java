/*
 * Wraps one program entry, as built by VtnNodeEpgCard.getProgramList, and exposes its title,
 * interval text and values, and thumbnail URLs. Interval fields come from the nested "interval"
 * object fetched through the base class helper. Thumbnails follow the same thumbnails, dimension,
 * width lookup as the card, with empty objects standing in for missing levels so the getters
 * return "".
 */
package com.jalnelin.base.v2.model.node.epg.v2;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeEpgProgram extends VtnBaseNode {

    public VtnNodeEpgProgram(JSONObject jsonObj) {
        super(jsonObj);
    }

    public JSONObject getIntervalObj(){
        return getJSONObject(getObj(),"interval");
    }

    public String getTitle(){
        return getObj().optString("title", "");
    }

    public String getFormattedText(){
        return getIntervalObj().optString("formatted_text", "");
    }

    public String getStartValue(){
        return getIntervalObj().optString("start_value", "");
    }

    public String getEndValue(){
        return getIntervalObj().optString("end_value", "");
    }

    private JSONObject getPosterObj() {
        JSONObject obj = getObj().optJSONObject(getThumbKey());
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    final protected JSONObject getPosterDimenObj(String dimen) {
        JSONObject obj = getPosterObj().optJSONObject(dimen);
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    public String getThumb1x1_w150() {
        return getPosterDimenObj("1x1").optString("150","");
    }

    /**
     * Reads the "thumb_1x1" dimension instead of "1x1", under the same thumbnail object and width
     * key.
     */
    public String getCustomThumb1x1_w150() {
        return getPosterDimenObj("thumb_1x1").optString("150","");
    }

    protected String getThumbKey() {
        return "thumbnails";
    }

}
