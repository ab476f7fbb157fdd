/*
 * Reads one country entry: its name, dial code, country code and an active flag. Strings default
 * to "" and the flag defaults to false.
 */
package com.jalnelin.base.v2.model.node.country;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCountry extends VtnBaseNode {

    public VtnNodeCountry(JSONObject obj) {
        super(obj);
    }

    public String getCountryName() {
        return getObj().optString("country_name", "");
    }

    public String getDialCode() {
        return getObj().optString("dial_code", "");
    }

    public String getCountryCode() {
        return getObj().optString("country_code", "");
    }

    /**
     * A missing "isActive" key counts as inactive.
     */
    public boolean isActive() {
        return getObj().optBoolean("isActive", false);
    }
}
