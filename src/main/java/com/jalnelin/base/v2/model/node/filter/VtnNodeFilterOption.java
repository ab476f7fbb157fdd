/*
 * One selectable option of a filter group: its display name, the value sent for it, and whether it
 * is currently active.
 */
package com.jalnelin.base.v2.model.node.filter;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeFilterOption extends VtnBaseNode {

    public VtnNodeFilterOption(JSONObject obj) {
        super(obj);
    }

    public String getName() {
        return getObj().optString("name", "");
    }

    public String getValue() {
        return getObj().optString("value", "");
    }

    /**
     * An option without "isActive" counts as not selected.
     */
    public boolean isActive() {
        return getObj().optBoolean("isActive", false);
    }
}
