/*
 * Wraps a watchlist object, as returned by VtnNodeEpgCard.watchlist, that holds two tag-style
 * entries, "add" and "delete". Each entry comes back as a tag node, and a missing entry passes
 * null to that node.
 */
package com.jalnelin.base.v2.model.node.hybrid.data;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.tag.VtnNodeTagDataPropertyValue;

import org.json.JSONObject;

public class VtnNodeDataPropertyWatchlist extends VtnBaseNode {

    public VtnNodeDataPropertyWatchlist(JSONObject jsonObj) {
        super(jsonObj);
    }

    public VtnNodeTagDataPropertyValue add(){
        return new VtnNodeTagDataPropertyValue(getObj().optJSONObject("add"));
    }

    public VtnNodeTagDataPropertyValue delete(){
        return new VtnNodeTagDataPropertyValue(getObj().optJSONObject("delete"));
    }

}
