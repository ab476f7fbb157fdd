/*
 * The header of a plan listing: a title and a subtitle, each "" when absent.
 */
package com.jalnelin.base.v2.model.node.plan.header;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodePlanHeader extends VtnBaseNode {

    public VtnNodePlanHeader(JSONObject obj) {
        super(obj);
    }

    public String getTitle() {
        return getObj().optString("title", "");
    }

    public String getSubtitle() {
        return getObj().optString("subtitle", "");
    }
}
