/*
 * Reads a message widget: the text and the 16x9 thumbnail URL come from the data object, while
 * action buttons, logo, title and message styling, card ratio and the consent flag come from the
 * meta object. The thumbnail lookup goes through two nested objects, and each is replaced by an
 * empty object when absent, so a missing entry yields an empty string rather than an exception.
 */
package com.jalnelin.base.v2.model.widget.data.message;

import com.jalnelin.base.v2.model.node.hybrid.meta.icon.VtnNodeMetaPropertyIcon;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnMessageWidget extends VtnBaseWidget {

    public VtnMessageWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public String getMessage() {
        return getData().optString("message","");
    }

    public String getFooterText() {
        return getData().optString("footer_text","");
    }

    public JSONObject metaActionButton() {
        return getJSONObjectMetaItem("action_buttons");
    }

    public VtnNodeMetaPropertyText metaActionButtonPrimary() {
        // A missing or non-object "primary" entry is passed to the wrapper as null; the secondary
        // button below works the same way.
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
    }

    public VtnNodeMetaPropertyText metaActionButtonSecondary() {
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("secondary"));
    }

    public VtnNodeMetaPropertyIcon metaLogo() {
        return new VtnNodeMetaPropertyIcon(getJSONObjectMetaItem("logo"));
    }

    private JSONObject getPosterObj() {
        // The key comes from getThumbKey, so thumbnails are read from the "thumbnails" entry in
        // data.
        JSONObject jsonObj = getData().optJSONObject(getThumbKey());
        if(jsonObj == null) jsonObj = new JSONObject();
        return jsonObj;
    }

    private final JSONObject getPosterDimenObj(String strDimen) {
        JSONObject jsonObj = getPosterObj().optJSONObject(strDimen);
        if(jsonObj == null) jsonObj = new JSONObject();
        return jsonObj;
    }

    public String getThumb_r16x9_w640() {
        // For example, data {"thumbnails":{"16x9":{"640":"a.jpg"}}} gives "a.jpg", and a missing
        // "16x9" block gives "".
        return getPosterDimenObj("16x9").optString("640", "");
    }

    public String cardRatio() {
        // Meta without card_ratio counts as "16x9", so isCardRatio16x9 returns true by default.
        return getMeta().optString("card_ratio","16x9");
    }

    public boolean isCardRatio16x9() {
        return "16x9".equals(cardRatio());
    }

    public VtnNodeMetaPropertyText meta_thumbnails() {
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("thumbnails"));
    }

    @Override
    public VtnNodeMetaPropertyText metaTitle() {
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("title"));
    }

    public VtnNodeMetaPropertyText metaMessage() {
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("message"));
    }

    public boolean canShowConsentYN() {
        // False when the key is absent or its value cannot be read as a boolean.
        return getMeta().optBoolean("canShowConsentYN", false);
    }

    private String getThumbKey() {
        return "thumbnails";
    }
}
