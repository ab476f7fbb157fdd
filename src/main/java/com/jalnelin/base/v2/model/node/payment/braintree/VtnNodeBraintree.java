/*
 * Reads a payment node laid out as separate data and meta sections. The data section holds title,
 * description and action buttons, and the meta section holds text display settings under the same
 * keys. getData and getMeta rebuild their section from getObj() on each call and never return
 * null, and every data and meta accessor goes through them. The two URL nodes are read directly
 * from the top-level object.
 */
package com.jalnelin.base.v2.model.node.payment.braintree;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeBraintree extends VtnBaseNode {
    public VtnNodeBraintree(JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
    }

    public VtnNodeUrl getClientTokenURL() {
        // Reads the top-level key getClientTokenUrl, whose spelling differs from the method name.
        return new VtnNodeUrl(getJSONObject(getObj(),"getClientTokenUrl"));
    }

    public JSONObject getData() {
        // A null wrapped object and a missing or non-object data key both end in a fresh empty
        // object, so callers can chain reads without null checks.
        JSONObject object = ((getObj() != null) ? getObj().optJSONObject("data") : new JSONObject());
        object = (object == null) ? new JSONObject() : object;
        return object;
    }

    public JSONObject getMeta() {
        JSONObject object = ((getObj() != null) ? getObj().optJSONObject("meta") : new JSONObject());
        object = (object == null) ? new JSONObject() : object;
        return object;
    }

    public JSONObject getJSONObjectDataItem(String key) {
        JSONObject object = getJSONObject(getData(), key);
        if(object == null) object = new JSONObject();
        return object;
    }

    /**
     * Unlike getJSONObjectDataItem, this returns the helper's result as is, without substituting
     * an empty object.
     */
    public JSONObject getJSONObjectMetaItem(String key) {
        return getJSONObject(getMeta(), key);
    }

    public String getTitle() {
        return getData().optString("title","");
    }

    public VtnNodeMetaPropertyText getMetaTitle() {
        // Passes null to the wrapper when meta has no title object.
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("title"));
    }

    public String getDescription() {
        return getData().optString("description","");
    }

    public VtnNodeMetaPropertyText getMetaDescription() {
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("description"));
    }

    private  JSONObject getActionButtons() {
        return getJSONObjectDataItem("action_buttons");
    }

    public VtnNodeActionButton getPrimaryActionButton() {
        // getActionButtons never returns null, so this lookup is safe, but it may hand null to the
        // button when primary is absent.
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public VtnNodeActionButton getSecondaryActionButton() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("secondary"));
    }

    private  JSONObject getMetaActionButtons() {
        return getJSONObjectMetaItem("action_buttons");
    }

    public VtnNodeMetaPropertyText getMetaPrimaryActionButton() {
        return new VtnNodeMetaPropertyText(getMetaActionButtons().optJSONObject("primary"));
    }

    public VtnNodeMetaPropertyText getMetaSecondaryActionButton() {
        return new VtnNodeMetaPropertyText(getMetaActionButtons().optJSONObject("secondary"));
    }
}
