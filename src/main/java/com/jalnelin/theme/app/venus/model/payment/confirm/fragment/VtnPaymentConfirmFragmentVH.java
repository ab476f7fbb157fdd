package com.jalnelin.theme.app.venus.model.payment.confirm.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Views looked up from vtn_payment_confirm_page by setupVtnLayout.
 */
class VtnPaymentConfirmFragmentVH {
    public TextView message;
    public View btn_continue;
}
