package com.jalnelin.base.v2.model.widget.data.payment.checkoutDotCom;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnCheckoutRedirectionWidget extends VtnBaseWidget {

    public VtnCheckoutRedirectionWidget(JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
}
