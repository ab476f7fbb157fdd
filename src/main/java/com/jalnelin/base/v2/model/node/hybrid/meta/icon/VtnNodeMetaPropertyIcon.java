/*
 * Exposes two separate visibility flags for an icon from the wrapped JSON, and each is false when
 * its key is absent.
 */
package com.jalnelin.base.v2.model.node.hybrid.meta.icon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeMetaPropertyIcon extends VtnBaseNode {

    public VtnNodeMetaPropertyIcon(JSONObject obj) {
        super(obj);
    }

    public boolean canShow() {
        return getObj().optBoolean("canShow", false);
    }

    public boolean canShowIcon() {
        return getObj().optBoolean("canShowIcon", false);
    }
}
