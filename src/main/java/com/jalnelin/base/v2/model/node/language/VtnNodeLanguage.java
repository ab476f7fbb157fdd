/*
 * One language choice: a display name and the value that stands for it, each "" when absent.
 */
package com.jalnelin.base.v2.model.node.language;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeLanguage extends VtnBaseNode {

    public VtnNodeLanguage(JSONObject obj) {
        super(obj);
    }

    public String getName() {
        return getObj().optString("name", "");
    }

    public String getValue() {
        return getObj().optString("value", "");
    }
}
