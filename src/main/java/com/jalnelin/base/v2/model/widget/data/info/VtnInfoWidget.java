/*
 * An info widget that reads everything through the base widget and adds nothing of its own.
 */
package com.jalnelin.base.v2.model.widget.data.info;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnInfoWidget extends VtnBaseWidget {

    public VtnInfoWidget(JSONObject widget) {
        super(widget);
    }

}
