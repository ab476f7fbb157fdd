/*
 * Wraps an icon object and exposes its name.
 */
package com.jalnelin.base.v2.model.node.hybrid.data.icon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeIconDataPropertyValue extends VtnBaseNode {

    public VtnNodeIconDataPropertyValue(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * Prefers "name"; only when that key is absent does "iconName", or else "", become the result.
     */
    public String getIconName() {
        return this.getObj().optString("name", getObj().optString("iconName", ""));
    }

}
