/*
 * One video resolution choice: its label, its value, and the size in bytes of that rendition.
 */
package com.jalnelin.base.v2.model.node.resolution;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeResolution extends VtnBaseNode {

    public VtnNodeResolution(JSONObject obj) {
        super(obj);
    }

    public String getLabel() {
        return getObj().optString("label", "");
    }

    public String getValue() {
        return getObj().optString("value", "");
    }

    /**
     * Gives 0 when "size_bytes" is missing, which reads as an unknown size.
     */
    public long getSizeBytes() {
        return getObj().optLong("size_bytes", 0);
    }
}
