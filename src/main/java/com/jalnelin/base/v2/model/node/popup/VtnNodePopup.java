/*
 * Reads a popup definition split into two sub-objects. "data" carries the texts and action
 * buttons, while "meta" carries per-element text settings, its own action-button block and a
 * reopen duration. Every getter looks up its sub-object afresh through the base helper and builds
 * a new wrapper per call. The action-button blocks fall back to an empty object, so the primary
 * and secondary lookups return null instead of failing when a block is absent.
 */
package com.jalnelin.base.v2.model.node.popup;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;

import org.json.JSONObject;

public class VtnNodePopup extends VtnBaseNode {

    public VtnNodePopup(JSONObject obj) {
        super(obj);
    }

    public String getTitle() {
        return getJSONObject(
                getObj(),
                "data").optString("title","");
    }

    public String getSubline() {
        return getJSONObject(
                getObj(),
                "data").optString("subline","");
    }

    public String getFootnote() {
        return getJSONObject(
                getObj(),
                "data").optString("footnote","");
    }
    public String getAlertText() {
        return getJSONObject(
                getObj(),
                "data").optString("alertText","");
    }

    public String getDescription() {
        return getJSONObject(
                getObj(),
                "data").optString("description","");
    }

    /**
     * Returning an empty object when the block is missing or not an object lets both button
     * getters call optJSONObject without a null check.
     */
    private JSONObject getActionButtons() {
        JSONObject rv =  getJSONObject(
                getObj(),
                "data").optJSONObject("action_buttons");
        if(rv==null) return new JSONObject();
        return rv;
    }

    public VtnNodeActionButton getActionButtonPrimary() {
        return new VtnNodeActionButton(
                getActionButtons().optJSONObject("primary")
        );
    }
    public VtnNodeActionButton getActionButtonSecondary() {
        return new VtnNodeActionButton(
                getActionButtons().optJSONObject("secondary")
        );
    }

    /**
     * Each meta getter passes whatever optJSONObject returns, possibly null, straight into a new
     * text-property wrapper.
     */
    public VtnNodeMetaPropertyText metaTitle() {
        return new VtnNodeMetaPropertyText(
                getJSONObject(getObj(),"meta").
                        optJSONObject("title")
        );
    }

    public VtnNodeMetaPropertyText metaSubline() {
        return new VtnNodeMetaPropertyText(
                getJSONObject(getObj(),"meta").
                        optJSONObject("subline")
        );
    }

    public VtnNodeMetaPropertyText metaFootnote() {
        return new VtnNodeMetaPropertyText(
                getJSONObject(getObj(),"meta").
                        optJSONObject("footnote")
        );
    }
    public VtnNodeMetaPropertyText metaAlertText() {
        return new VtnNodeMetaPropertyText(
                getJSONObject(getObj(),"meta").
                        optJSONObject("alertText")
        );
    }

    /**
     * Same empty-object fallback as the data side; it is public, so callers may also read the raw
     * block directly.
     */
    public JSONObject metaActionButton() {
        JSONObject rv = getJSONObject(getObj(),"meta").
                optJSONObject("action_buttons");
        if(rv==null) return new JSONObject();
        return rv;
    }

    public VtnNodeMetaPropertyText
        metaActionButtonPrimary() {
        return new VtnNodeMetaPropertyText(
                metaActionButton().
                optJSONObject("primary")
        );
    }

    public VtnNodeMetaPropertyText
        metaActionButtonSecondary() {
        return new VtnNodeMetaPropertyText(
                metaActionButton().
                optJSONObject("secondary")
        );
    }


    /**
     * Defaults to 0 when the key is missing or cannot be read as a number.
     */
    public long getReOpenDuration() {
        return getJSONObject(getObj(),"meta").
                optLong("re_open_duration",0L);
    }

}
