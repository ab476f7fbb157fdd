/*
 * Turns a link card's JSON into typed values: the navigation link, icon, a thumbnail URL, intent
 * names, text size and display flags. Nested objects are resolved through private helpers that
 * substitute an empty JSONObject for a missing entry, so the public getters return empty strings
 * instead of failing. Text and objects come from the data map, and boolean flags come from the
 * meta map.
 */
package com.jalnelin.base.v2.model.data.link;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnLinkCardData extends VtnCardData {

    public VtnLinkCardData(JSONObject json) {
        super(json);
    }

    public VtnNodeUrl getNavURL() {
        JSONObject urlObj = getJSONObjectDataItem("link");
        VtnNodeUrl urlObjNode = new VtnNodeUrl(urlObj);
        return urlObjNode;
    }

    /**
     * Looks up the thumbnails object under getThumbKey(), so a subclass that overrides that key
     * changes where every thumbnail lookup reads.
     */
    private JSONObject getThumbnailsObj() {
        JSONObject pObj = this.getData().optJSONObject(getThumbKey());
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    private JSONObject getThumbnailsDimenObj(String dimen) {

        JSONObject pObj = getThumbnailsObj().optJSONObject(dimen);
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    /**
     * Two-level lookup through thumbnails, then "1x1", then "150". For example,
     * {"thumbnails":{"1x1":{"150":"a.png"}}} yields "a.png", and a missing level at any depth
     * yields "".
     */
    public String getIconURL_r1x1_w150() {
        return getThumbnailsDimenObj("1x1").optString("150", "");
    }

    public String getIcon() {
        return this.getData().optString("icon");
    }
    /**
     * Treats "icon" as an object and reads its "name", whereas getIcon reads the same key as plain
     * text.
     */
    public String getIconName() {
        JSONObject obj = getJSONObjectDataItem("icon");
        return obj.optString("name", "");
    }

    private JSONObject getActionIntentObj() {
        JSONObject obj = this.getData().optJSONObject("action_intent");
        if (obj == null) {
            return new JSONObject();
        }
        return obj;
    }
    /**
     * A missing or non-object "action_intent" becomes an empty object, so the name falls back to
     * "".
     */
    public String getActionIntentName() {
        JSONObject obj = getActionIntentObj();
        return obj.optString("name", "");
    }

    private JSONObject getActionFallbackIntentObj() {
        JSONObject obj = this.getData().optJSONObject("action_fallback_intent");
        if (obj == null) {
            return new JSONObject();
        }
        return obj;
    }
    /**
     * Follows the same fallback as getActionIntentName, but for "action_fallback_intent".
     */
    public String getActionFallbackIntentName() {
        JSONObject obj = getActionFallbackIntentObj();
        return obj.optString("name", "");
    }

    public String getTextSize() {
        return this.getData().optString("text_size","");
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    protected String getThumbKey() {
        return "thumbnails";
    }

    /**
     * Builds a new VtnNodeUrl on each call from the same "link" item that getNavURL uses.
     */
    public VtnNodeUrl getDataURL() {
        JSONObject urlObj = getJSONObjectDataItem("link");
        VtnNodeUrl urlObjNode = new VtnNodeUrl(urlObj);
        return urlObjNode;
    }

    public boolean isLinkActive() {
        return this.getMeta().optBoolean("isLinkActive", false);
    }

    /**
     * Static, and reads the given item rather than this one. optString without a fallback returns
     * "" when "category_id" is missing.
     */
    public static String getCategoryId(VtnLinkCardData item) {
        return item.getData().optString("category_id");
    }

    public boolean showThumbYN() {
        return this.getMeta().optBoolean("showThumbYN", false);
    }


}
