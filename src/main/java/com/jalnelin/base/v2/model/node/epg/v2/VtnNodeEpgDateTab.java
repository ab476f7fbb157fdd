/*
 * Wraps a tab JSON object and exposes its subline text, an active flag that defaults to false, and
 * its action as a URL node built from the "action" object, passing null when that object is
 * missing.
 */
package com.jalnelin.base.v2.model.node.epg.v2;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeEpgDateTab extends VtnBaseNode {

    public VtnNodeEpgDateTab(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getSubLine(){
        return getObj().optString("subline","");
    }

    public boolean isActive(){
        return getObj().optBoolean("isActive",false);
    }

    public VtnNodeUrl getAction(){
        return new VtnNodeUrl(getObj().optJSONObject("action"));
    }
}
