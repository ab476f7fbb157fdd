/*
 * View holder for a plan-upgrade info section: a section header with its container, an amount
 * label, and a message with its own container.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnPaymentV2PlanUpgradeInfoVH {
    public View hld_section_header;
    public TextView label_section_header;

    public TextView label_amount;
    public TextView header_message;
    public View hld_header_message;
}
