/*
 * Read-only view of an action button node: label, message, action and icon as strings that default
 * to empty, plus its url child wrapped as VtnNodeUrl.
 */
package com.jalnelin.base.v2.model.node.button;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeActionButton extends VtnBaseNode {
    public VtnNodeActionButton(JSONObject obj) {
        super(obj);
    }

    public boolean isNavUrlButton() {
        return getNavURL().isNavUrl();
    }

    /**
     * getNavURL, getDataURL and getExtNavURL all wrap the same url child, which is an empty object
     * when absent. The two is-methods differ only in which VtnNodeUrl check they apply.
     */
    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }

    public VtnNodeUrl getDataURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }

    public String getMessage() {
        return getObj().optString("message", "");
    }

    public String getLabel() {
        return getObj().optString("label", "");
    }

    public String getAction() {
        return getObj().optString("action", "");
    }

    public String getIcon() {
        return getObj().optString("icon", "");
    }

    public boolean isExtNavUrlButton() {
        return getExtNavURL().isExtNavURL();
    }

    public VtnNodeUrl getExtNavURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }
}
