/*
 * Wraps a tag object made of text, icon, label and URL parts. Text and icon are fetched through
 * the base class helper and wrapped as value and icon nodes, while the URL is read with
 * optJSONObject.
 */
package com.jalnelin.base.v2.model.node.hybrid.data.tag;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.icon.VtnNodeIconDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeTagDataPropertyValue extends VtnBaseNode {

    public VtnNodeTagDataPropertyValue(JSONObject jsonObj) {
        super(jsonObj);
    }

    public VtnNodeDataPropertyValue text() {
        return new VtnNodeDataPropertyValue(this.getJSONObject(getObj(),"text"));
    }

    public VtnNodeIconDataPropertyValue icon() {
        return new VtnNodeIconDataPropertyValue(this.getJSONObject(getObj(),"icon"));
    }

    public String getLabel(){
        return getObj().optString("label","");
    }

    /**
     * Checks only that the key is present, so getURL still passes null to the URL node when the
     * value is not an object.
     */
    public boolean hasURL(){
        return getObj().has("url");
    }

    public VtnNodeUrl getURL(){
        return new VtnNodeUrl(getObj().optJSONObject("url"));
    }

}
