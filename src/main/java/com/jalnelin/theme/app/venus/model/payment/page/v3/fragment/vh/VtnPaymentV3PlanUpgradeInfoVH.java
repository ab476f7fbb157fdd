/*
 * Holds view references for a plan-upgrade block: a section header, a header message, a sub-text
 * message, and the final amount with its label.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnPaymentV3PlanUpgradeInfoVH {
    public View hld_section_header;
    public TextView label_section_header;
    public View hld_header_message;
    public TextView header_message;
    public View hld_sub_text;
    public TextView sub_text_message;

    public TextView final_amount;
    public TextView label_amount;
}
