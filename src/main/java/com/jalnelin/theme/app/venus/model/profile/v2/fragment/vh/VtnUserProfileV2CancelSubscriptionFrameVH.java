/*
 * Plain view holder for a cancel-subscription form, with a section title, a reason given as free
 * text plus a radio group, an alert message, an action button and a loader. The view fields start
 * null until a binder assigns them.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Description: VtnUserProfileV2CancelSubscriptionFrameVH class
 */
public class VtnUserProfileV2CancelSubscriptionFrameVH {

    public View root;

    public View hld_section_title;
    public TextView label_section_title;

    public View hld_cancel_reason;
    public EditText input_cancel_reason;
    public RadioGroup cancel_reason_radio_group;

    public View hld_form_alert_message;
    public TextView form_alert_message;

    public View hld_action_button;
    public Button action_button;

    public View form_loader;

    /**
     * Created with the holder, so the header's fields can be set directly.
     */
    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();
}
