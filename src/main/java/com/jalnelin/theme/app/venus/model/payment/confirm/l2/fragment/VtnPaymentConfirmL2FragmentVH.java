/*
 * Holds the L2 confirmation page's views, looked up once by id in setupVtnLayout so the fragment
 * can set text and listeners on them.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm.l2.fragment;

import android.view.View;
import android.widget.TextView;

class VtnPaymentConfirmL2FragmentVH {
    public View hld_title;
    public TextView title;
    public View hld_message;
    public TextView message;
    public View hld_loader;
    public View hld_btn_continue;
    public View btn_continue;
}
