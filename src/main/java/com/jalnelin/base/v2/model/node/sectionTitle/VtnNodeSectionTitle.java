/*
 * Reads four section titles from one JSON object into public fields when the node is built.
 */
package com.jalnelin.base.v2.model.node.sectionTitle;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeSectionTitle extends VtnBaseNode {

    public String card_type_section;
    public String recipients_section;
    public String email_settings_section;
    public String bill_section;

    /**
     * The titles are copied once here, after super has stored the object, so later edits to the
     * JSON are not seen by the fields; a missing key leaves an empty string.
     */
    public VtnNodeSectionTitle(JSONObject obj) {
        super(obj);
        this.card_type_section = getVtnSectionTitle("cardTypeSection");
        this.recipients_section = getVtnSectionTitle("recipientsSection");
        this.email_settings_section = getVtnSectionTitle("emailSettingsSection");
        this.bill_section = getVtnSectionTitle("billSection");
    }

    private String getVtnSectionTitle(String key) {
        String rv = getObj().
                optString(key, "");
        return rv;
    }

}
