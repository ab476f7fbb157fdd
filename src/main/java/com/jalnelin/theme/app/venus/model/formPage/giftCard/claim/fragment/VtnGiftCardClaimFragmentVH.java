/*
 * Holds the claim page's views, looked up once by the fragment's setupVtnLayout so that later
 * calls reuse them.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.claim.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnGiftCardClaimFragmentVH {

    View hld_btn_back;
    TextView header_text;
    EditText input_gift_code;
    EditText input_email;
    EditText input_name;

    TextView label_gift_code;
    TextView label_email;
    TextView label_name;

    Button btn_action_primary;
    View hld_action_primary;
    TextView label_action_primary;

    View hld_terms_agree;
    TextView label_terms_agree;

    View form_loader;

    /**
     * The container and its message text are always shown or hidden together by the fragment.
     */
    View hld_form_alert_message;
    TextView form_alert_message;
}
