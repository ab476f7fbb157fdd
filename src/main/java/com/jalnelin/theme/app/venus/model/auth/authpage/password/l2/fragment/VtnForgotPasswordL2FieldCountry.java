/*
 * Adds no behavior to the L3 country field; it only narrows the constructor's holder type to the
 * L2 page holder and stays abstract, so only a subclass can be created.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.VtnForgotPasswordL3FieldCountry;

/**
 * The L2 country field: the L3 one on the L2 page's holder.
 */
abstract class VtnForgotPasswordL2FieldCountry extends VtnForgotPasswordL3FieldCountry {

    public VtnForgotPasswordL2FieldCountry(Context context,
                                           VtnForgotPasswordL2FragmentVH vh,
                                           VtnHybridFormWidget vtnHybridFormWidget) {
        // The L2 holder extends the L3 holder, so it passes straight through as the L3 type.
        super(context, vh, vtnHybridFormWidget);
    }
}
