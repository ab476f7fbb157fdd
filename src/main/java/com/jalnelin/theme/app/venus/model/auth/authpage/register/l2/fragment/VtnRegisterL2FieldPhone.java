/*
 * Keeps the dial-code country chosen for the phone field and shows its dial code, formatted as
 * HTML, in the prefix label. preSelectPhonePrefix seeds it from the widget's country list,
 * updatePhonePrefix can replace it later, and getSelectedPhoneDialCode reads it back.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

import java.util.List;

class VtnRegisterL2FieldPhone {

    /**
     * Stays null while no country in the list is active and none has been picked; the getter then
     * returns an empty string.
     */
    private VtnNodeCountry mSelectedPhonePrefix = null;

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnRegisterL2FieldPhone(Context context, VtnRegisterL2FragmentVH vh, VtnHybridFormWidget mVtnHybridFormWidget) {
        mContext   = context;
        mVH  = vh;
        this.mVtnHybridFormWidget = mVtnHybridFormWidget;
    }

    /**
     * The first active country wins and later active ones are ignored.
     */
    public void preSelectPhonePrefix() {
        List<VtnNodeCountry> mPhonePrefixCountryList = mVtnHybridFormWidget.field_phoneNumber().getCountryList();
        for(VtnNodeCountry mNode : mPhonePrefixCountryList) {
            if(mNode.isActive()) {
                updatePhonePrefix(mNode);
                return;
            }
        }
    }

    public void updatePhonePrefix(VtnNodeCountry mNode) {
        // A null node keeps the previous selection and label.
        if(mNode == null) {
            return;
        }
        mSelectedPhonePrefix = mNode;
        mVH.mFormAccountVH.label_phone_prefix.setText(
                VtnUtils.formatHTML(
                        mNode.getDialCode()
                )
        );
    }

    public String getSelectedPhoneDialCode() {
        if(mSelectedPhonePrefix != null) {
            return mSelectedPhonePrefix.getDialCode();
        }
        return "";
    }
}
