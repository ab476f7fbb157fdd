/*
 * Gives a gift card message widget its message text, read from the data object with an
 * empty-string default.
 */
package com.jalnelin.base.v2.model.widget.data.message.giftCard;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnGiftCardMessageWidget extends VtnBaseWidget {
    public VtnGiftCardMessageWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public String getMessage() {
        return getData().optString("message",  "");
    }
}
