/*
 * Base for read-only views over a JSON node. The wrapped object is never null, and the helpers
 * return empty JSON instead of null when a key is missing or holds another type, so subclasses can
 * chain lookups without null checks. getUrlOfType reads a child holding type and url, and labels
 * caches a label view.
 */
package com.jalnelin.base.v2.model.node;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseNode extends VtnApiKey {
    private final JSONObject mObj;

    private VtnNodeLabel     mLabelInstance;

    public VtnBaseNode(JSONObject obj) {
        super();
        mObj = (obj == null) ? new JSONObject() : obj;
    }

    protected final JSONObject getObj() {
        return mObj;
    }


    protected final JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray arr = null;
        if(obj == null) {
            obj = new JSONObject();
        }

        if(key != null) {
            arr = obj.optJSONArray(key);
        }

        return (arr != null) ? arr : new JSONArray();
    }

    protected final JSONObject getJSONObject(JSONObject obj, String key) {
        JSONObject child_obj = null;
        if(obj == null) {
            obj = new JSONObject();
        }

        if(key != null) {
            child_obj = obj.optJSONObject(key);
        }

        return (child_obj != null) ? child_obj : new JSONObject();
    }

    protected final String getUrlOfType(
            String key,
            String type,
            String default_val) {
        if(type == null) {
            return default_val;
        }

        if(key == null) {
            return default_val;
        }

        JSONObject url_obj = getJSONObject(getObj(), key);

        String url = null;

        // Example: with {"uploadApi":{"type":"DataURL","url":"u"}}, key uploadApi and type DataURL
        // give "u". Any other type, a missing key, or a matching type with no url gives
        // default_val.
        if(type.equals(url_obj.optString("type"))) {
            url = url_obj.optString("url", default_val);
        } else {
            url = default_val;
        }

        return url;
    }

    public VtnNodeLabel labels() {
        // Built once from the labels child and reused on later calls.
        if(mLabelInstance == null) {
            mLabelInstance = new VtnNodeLabel(getJSONObject(getObj(), "labels"));
        }
        return mLabelInstance;
    }
}
