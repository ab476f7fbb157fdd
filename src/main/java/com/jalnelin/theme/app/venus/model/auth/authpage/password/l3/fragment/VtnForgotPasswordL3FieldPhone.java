/*
 * Tracks the phone input's dial-code prefix. preSelectPhonePrefix picks the first active country
 * from the phone field's own list. updatePhonePrefix stores it and shows its dial code, and
 * getSelectedPhoneDialCode reads it back.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnForgotPasswordL3FieldPhone {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private VtnNodeCountry mSelectedPhonePrefix;

    public VtnForgotPasswordL3FieldPhone(Context context,
                                         VtnForgotPasswordL3FragmentVH vh,
                                         VtnHybridFormWidget vtnHybridFormWidget) {

        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    public void preSelectPhonePrefix() {

        for(VtnNodeCountry node : mVtnHybridFormWidget.field_phoneNumber().getCountryList()) {
            if(node.isActive()) {
                updatePhonePrefix(node);
                break;
            }
        }
    }

    /**
     * Null is ignored, so the previous prefix and label stay.
     */
    public void updatePhonePrefix(VtnNodeCountry node) {
        if(node == null) {
            return;
        }

        mSelectedPhonePrefix = node;
        mVH.mFormAccountVH.label_phone_prefix.setText(VtnUtils.formatHTML(node.getDialCode()));
    }

    /**
     * Returns an empty string until a prefix is set, for example when no country in the phone list
     * is active.
     */
    public String getSelectedPhoneDialCode() {
        if(mSelectedPhonePrefix != null) {
            return mSelectedPhonePrefix.getDialCode();
        }
        return "";
    }
}
