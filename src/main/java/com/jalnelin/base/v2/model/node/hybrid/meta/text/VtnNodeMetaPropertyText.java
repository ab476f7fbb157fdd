/*
 * Reads text display settings from the wrapped JSON object, one key per accessor. Each accessor
 * returns a fixed default when its key is absent. Nothing is cached, so every call goes back to
 * getObj().
 */
package com.jalnelin.base.v2.model.node.hybrid.meta.text;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeMetaPropertyText extends VtnBaseNode {

    public VtnNodeMetaPropertyText(JSONObject obj) {
        super(obj);
    }

    public boolean canShow() {
        return getObj().optBoolean("canShow", false);
    }

    /**
     * Defaults to 1 when the key is absent, not 0.
     */
    public int maxLine() {
        return getObj().optInt("maxLine", 1);
    }

    public String alignment() {
        return getObj().optString("alignment", "");
    }

    public String direction() {
        return getObj().optString("direction", "");
    }

    public String textSize() {
        return getObj().optString("textSize", "");
    }

    /**
     * Unlike the other string settings, this falls back to a hyphen rather than an empty string.
     */
    public String separator() {
        return getObj().optString("separator", "-");
    }

    public String textMargin() {
        return getObj().optString("textMargin", "");
    }

    public boolean isLiveYN() {
        return getObj().optBoolean("isLiveYN", false);
    }

    /**
     * The JSON keys here are bg_override, bg_color and fg_color, and these differ from the method
     * names.
     */
    public boolean isBackgroundOverride() {
        return getObj().optBoolean("bg_override", false);
    }

    public String backgroundColor() {
        return getObj().optString("bg_color", "");
    }

    public String foregroundColor() {
        return getObj().optString("fg_color", "");
    }

    /**
     * Boxes the int from optInt, so the result is never null and an absent key gives 0.
     */
    public Integer startTimestamp() {
        return getObj().optInt("start_timestamp", 0);
    }

    public Integer endTimestamp() {
        return getObj().optInt("end_timestamp", 0);
    }

}
