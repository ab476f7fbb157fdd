/*
 * Holds view references for a bill block: line-item view, its grid and the total-label holder.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class VtnPaymentV3BillItemVH {
    public View hld_bill_line_item;
    public GridLayout grid_bill_line_item;
    public ViewGroup hld_lbl_bill_total;
}
