/*
 * Wraps one card's JSON object and reads it through lenient lookups that fall back to "", 0 or a
 * fresh empty JSONObject instead of failing. "type" and "layout" sit at the top level, the card's
 * content sits under "data" and its flags under "meta"; subclasses reach these through getData,
 * getMeta and the item helpers, and pick the data key holding the title via getTitleKey.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

abstract public class VtnBaseCardData extends VtnApiKey {

    final private JSONObject mObj;
    private VtnNodeLabel mLabelInstance;
    public VtnBaseCardData(JSONObject obj) {
        // A null argument is replaced by an empty object, so mObj is never null after
        // construction.
        this.mObj = obj != null ? obj : new JSONObject();
    }
    public String getType() {
        if(mObj != null ) {
            return mObj.optString("type", "");
        }
        return "";
    }
    public int getLayout() {
        if(mObj != null ) {
            return mObj.optInt("layout", 0);
        }
        return 0;
    }
    protected JSONObject getData() {
        JSONObject obj = null;
        if(mObj != null ) {
            obj = mObj.optJSONObject("data");
        } else {
            obj = new JSONObject();
        }

        // optJSONObject gives null when "data" is missing or not an object, e.g. {"data":"x"}; the
        // fallback spares callers a null check.
        return (obj != null) ? obj : new JSONObject();
    }
    protected JSONObject getMeta() {
        JSONObject obj = null;
        if(mObj != null ) {
            obj = mObj.optJSONObject("meta");
        } else {
            obj = new JSONObject();
        }

        return (obj != null) ? obj : new JSONObject();
    }
    public String getTitle() {
        // A null key from the subclass falls back to "title"; e.g. key "epg_name" with data
        // {"epg_name":"News"} returns "News".
        String key = getTitleKey();
        if(key == null) {
            key = "title";
        }
        return getData().optString(key, "");
    }
    /**
     * Returns obj[objName] only when it is an object; a null obj, a null name, a missing key or a
     * non-object value all give a new empty object, never null.
     */
    public JSONObject getJSONObject(JSONObject obj, String objName) {
        if(obj == null) {
            obj = new JSONObject();
        }
        JSONObject data = null;
        if(objName != null) {
            data = obj.optJSONObject(objName);
        }
        return (data != null) ? data : new JSONObject();
    }
    public JSONObject getJSONObjectDataItem(String objName) {
        JSONObject data = getJSONObject(getData(), objName);
        return (data != null) ? data : new JSONObject();
    }
    public JSONObject getJSONObjectMetaItem(String objName) {
        JSONObject data = getJSONObject(getMeta(), objName);
        return (data != null) ? data : new JSONObject();
    }
    abstract protected String getTitleKey();
    public String toString() {
        return String.valueOf(mObj);
    }
    public VtnNodeLabel labels() {
        // Built once from data.labels, then the same instance is returned on later calls.
        if(mLabelInstance == null) {
            mLabelInstance = new VtnNodeLabel(getJSONObjectDataItem("labels"));
        }
        return mLabelInstance;
    }
}
