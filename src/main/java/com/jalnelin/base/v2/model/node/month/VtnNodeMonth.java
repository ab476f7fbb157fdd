/*
 * Wraps one month entry from JSON and exposes its name and value as strings. Both are empty when
 * their keys are absent.
 */
package com.jalnelin.base.v2.model.node.month;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeMonth extends VtnBaseNode {
    public VtnNodeMonth(JSONObject obj) {
        super(obj);
    }

    public String getMonthName() {
        return getObj().optString("month_name", "");
    }

    /**
     * Returns a string even if the JSON holds a number, because optString converts the value to
     * text.
     */
    public String getMonthValue() {
        return getObj().optString("month_value", "");
    }
}
