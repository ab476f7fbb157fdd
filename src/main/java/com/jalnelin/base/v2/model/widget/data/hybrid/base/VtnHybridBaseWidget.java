/*
 * Base for hybrid widgets that reads card layout hints from the meta object. card_ratio defaults
 * to 16x9 and card_size to md. The ratio predicates compare the ratio string exactly.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.base;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnHybridBaseWidget extends VtnBaseWidget {
    public VtnHybridBaseWidget(JSONObject widgetObj) {
        super(widgetObj);
    }

    public String cardRatio() {
        return getMeta().optString("card_ratio", "16x9");
    }

    /**
     * A missing ratio yields 16x9, so all three predicates return false in that case.
     */
    public boolean isCardRatio3x4() {
        return "3x4".equals(cardRatio());
    }

    public boolean isCardRatio1x1() {
        return "1x1".equals(cardRatio());
    }

    public boolean isCardRatio2x3() {
        return "2x3".equals(cardRatio());
    }

    public String cardSize() {
        return getMeta().optString("card_size", "md");
    }
}
