/*
 * Exposes restricted-viewing settings from one JSON object: a message, a numeric limit and
 * interval, a recurring flag, and primary and secondary action buttons read from an
 * "action_buttons" sub-object.
 */
package com.jalnelin.base.v2.model.node.restrictedViewing;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;

import org.json.JSONObject;

public class VtnNodeRestrictedViewing extends VtnBaseNode {

    public VtnNodeRestrictedViewing(JSONObject obj) {
        super(obj);
    }

    public String getMessage() {
        return getObj().
                optString("message","");
    }

    /**
     * Reads the "limit" key; a missing or non-numeric value gives 0.
     */
    public int getLimitInSecs() {
        return getObj().
                optInt("limit",0);
    }

    public boolean isRecurring() {
        return getObj().
                optBoolean("recurring",false);
    }

    public int getIntervalInSecs() {
        return getObj().
                optInt("interval",0);
    }

    private JSONObject getActionButtons() {
        return getJSONObject(
                getObj(),
                "action_buttons"
        );
    }

    public VtnNodeActionButton getPrimaryActionButton() {
        return new VtnNodeActionButton(
                getActionButtons().
                optJSONObject("primary")
        );
    }

    /**
     * Only key presence is tested, so a secondary entry that is not an object still returns true
     * while getSecondaryActionButton wraps null.
     */
    public boolean canShowSecondaryButtonYN() {
        return getActionButtons().has("secondary");
    }

    public VtnNodeActionButton getSecondaryActionButton() {
        return new VtnNodeActionButton(
                getActionButtons().
                optJSONObject("secondary")
        );
    }

}
