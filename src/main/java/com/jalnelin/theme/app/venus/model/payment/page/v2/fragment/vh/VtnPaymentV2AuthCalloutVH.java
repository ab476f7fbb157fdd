package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

/**
 * Holder for the guest's login callout button, with no logic.
 */
public class VtnPaymentV2AuthCalloutVH {
    public View hld_btn_auth_callout;
    public TextView btn_auth_callout;
}
