package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.VtnRegisterL3FieldCountry;

/**
 * The L2 country field: the L3 one on the L2 page's holder.
 */
abstract class VtnRegisterL2FieldCountry extends VtnRegisterL3FieldCountry {

    public VtnRegisterL2FieldCountry(Context context, VtnRegisterL2FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        super(context, vh, vtnHybridFormWidget);
    }
}
