/*
 * Keeps the dial code chosen for the registration phone field and shows it in the prefix label,
 * preselecting the first active country from the widget's phone-number country list.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnRegisterL3FieldPhone  {

    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    private VtnNodeCountry mSelectedPhonePrefix;

    public VtnRegisterL3FieldPhone(Context context, VtnRegisterL3FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    public void preSelectPhonePrefix(){
        for (VtnNodeCountry node : mVtnHybridFormWidget.field_phoneNumber().getCountryList()) {
            if (node.isActive()) {
                updatePhonePrefix(node);
                break;
            }
        }
    }

    /**
     * Null is ignored, so the previous prefix and label stay as they were.
     */
    public void updatePhonePrefix(VtnNodeCountry node) {
        if (node == null) {
            return;
        }

        mSelectedPhonePrefix = node;
        mVH.mFormAccountVH.label_phone_prefix.setText(VtnUtils.formatHTML(mSelectedPhonePrefix.getDialCode()));
    }

    /**
     * Returns an empty string until a prefix has been set, for example when no country in the list
     * is active.
     */
    public String getSelectedPhoneDialCode() {
        if(mSelectedPhonePrefix != null) {
            return mSelectedPhonePrefix.getDialCode();
        }
        return "";
    }
}
