/*
 * Exposes a restricted-viewing card: a message, two integer values ("limit" and "interval") that
 * default to 0, and primary and secondary action buttons. Each button slot is read from the data
 * map's "action_buttons", as either a VtnNodeActionButton or a VtnNodeUrl built from the same JSON
 * object. The same slot is also read from the meta map's "action_buttons" as a
 * VtnNodeMetaPropertyText.
 */
package com.jalnelin.base.v2.model.data.restrictedViewing;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnRestrictedViewingData extends VtnCardData {

    public VtnRestrictedViewingData(JSONObject json) {
        super(json);
    }

    /**
     * Returns null rather than a key, so this card declares no title field.
     */
    @Override
    protected String getTitleKey() {
        return null;
    }

    public String getMessage() {
        return this.getData().optString("message", "");
    }

    /**
     * optInt falls back to 0 when "limit" is absent or not numeric; a numeric string such as "30"
     * is coerced to 30.
     */
    public int getLimitInSecs() {
        return this.getData().optInt("limit", 0);
    }

    /**
     * Same coercion and 0 fallback as getLimitInSecs, applied to "interval".
     */
    public int getIntervalInSecs() {
        return this.getData().optInt("interval", 0);
    }

    private JSONObject getActionButtons() {
        JSONObject jsonObj = getJSONObject(this.getData(), "action_buttons");
        return jsonObj;
    }

    public VtnNodeActionButton getActionButtonPrimary() {
        JSONObject buttonObj = getActionButtons().optJSONObject("primary");
        VtnNodeActionButton button = new VtnNodeActionButton(buttonObj);
        return button;
    }

    /**
     * Wraps the same "primary" object as getActionButtonPrimary, but as a VtnNodeUrl; each call
     * builds a new node.
     */
    public VtnNodeUrl getActionButtonPrimaryNodeUrl() {
        JSONObject buttonObj = getActionButtons().optJSONObject("primary");
        VtnNodeUrl button = new VtnNodeUrl(buttonObj);
        return button;
    }

    public VtnNodeActionButton getActionButtonSecondary() {
        JSONObject buttonObj = getActionButtons().optJSONObject("secondary");
        VtnNodeActionButton button = new VtnNodeActionButton(buttonObj);
        return button;
    }

    /**
     * Counterpart of getActionButtonPrimaryNodeUrl for the "secondary" slot.
     */
    public VtnNodeUrl getActionButtonSecondaryNodeUrl() {
        JSONObject buttonObj = getActionButtons().optJSONObject("secondary");
        VtnNodeUrl button = new VtnNodeUrl(buttonObj);
        return button;
    }

    /**
     * Uses the same key as getActionButtons but reads it from the meta map, so the button content
     * and button metadata sit under parallel objects.
     */
    private JSONObject metaActionButtons() {
        return getJSONObject(this.getMeta(), "action_buttons");
    }
    public VtnNodeMetaPropertyText metaActionButtonPrimary() {
        JSONObject buttonObj = metaActionButtons().optJSONObject("primary");
        VtnNodeMetaPropertyText button = new VtnNodeMetaPropertyText(buttonObj);
        return button;
    }

    public VtnNodeMetaPropertyText metaActionButtonSecondary() {
        JSONObject buttonObj = metaActionButtons().optJSONObject("secondary");
        VtnNodeMetaPropertyText button = new VtnNodeMetaPropertyText(buttonObj);
        return button;
    }
}
