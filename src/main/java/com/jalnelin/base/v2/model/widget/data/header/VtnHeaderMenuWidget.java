/*
 * Exposes a header menu widget's primary action button, taken from the data's action_buttons
 * object, and a meta flag that controls the search icon.
 */
package com.jalnelin.base.v2.model.widget.data.header;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnHeaderMenuWidget extends VtnBaseWidget {

    public VtnHeaderMenuWidget(JSONObject widgetObj) {
        super(widgetObj);
    }

    private JSONObject getActionButtons() {
        return getJSONObjectDataItem("action_buttons");
    }

    @Override
    public VtnNodeActionButton getPrimaryActionButton() {
        // Reads the primary entry inside action_buttons and wraps it as an action button node.
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public boolean canShowSearchIconYN() {
        // Returns false when the meta lacks the flag.
        return getMeta().optBoolean("canShowSearchIconYN", false);
    }

}
