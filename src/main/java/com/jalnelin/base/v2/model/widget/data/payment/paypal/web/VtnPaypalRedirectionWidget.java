/*
 * Wraps the data object's actionURL section as a VtnNodeUrl, building a new wrapper on every call
 * to getActionURL.
 */
package com.jalnelin.base.v2.model.widget.data.payment.paypal.web;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnPaypalRedirectionWidget extends VtnBaseWidget {
    public VtnPaypalRedirectionWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
}
