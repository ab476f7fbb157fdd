/*
 * Tracks the selected country's dial code for the phone field and shows it in the prefix label.
 * preSelectPhonePrefix picks the first active country in the form widget's list, updatePhonePrefix
 * can replace that choice later, and getSelectedPhoneDialCode reads it back.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnForgotPasswordL2FieldPhone {

    private final Context mContext;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private final VtnForgotPasswordL2FragmentVH mVH;
    private VtnNodeCountry mSelectedPhonePrefix;

    public VtnForgotPasswordL2FieldPhone(
            final Context                 context, 
            final VtnForgotPasswordL2FragmentVH   VH,
            final VtnHybridFormWidget     vtnHybridFormWidget) {

        this.mContext              = context;
        this.mVH                   = VH;
        this.mVtnHybridFormWidget  = vtnHybridFormWidget;
    }

    /**
     * If no country is active, the selection stays unset and the label is left as it is.
     */
    public void preSelectPhonePrefix() {

        for(VtnNodeCountry country : mVtnHybridFormWidget.field_phoneNumber().getCountryList()) {

            if(!country.isActive()) {
                continue;
            }

            updatePhonePrefix(country);

            return;
        }
    }

    /**
     * A null country is ignored, so the previous selection and label remain.
     */
    public void updatePhonePrefix(VtnNodeCountry country) {

        if(country == null) {
            return;
        }

        mSelectedPhonePrefix = country;

        mVH.mFormAccountVH.label_phone_prefix.setText(
                VtnUtils.formatHTML(mSelectedPhonePrefix.getDialCode())
        );
    }

    /**
     * Returns an empty string until a country has been selected.
     */
    public String getSelectedPhoneDialCode() {

        return (mSelectedPhonePrefix != null)
                ? mSelectedPhonePrefix.getDialCode()
                : "";
    }
}
