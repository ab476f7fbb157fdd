package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;

import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.VtnRegisterL3CreateUser;

/**
 * The L2 create-user step: the L3 one on the L2 page's holder.
 */
abstract class VtnRegisterL2CreateUser extends VtnRegisterL3CreateUser {

    public VtnRegisterL2CreateUser(Context ctx, VtnRegisterL2FragmentVH vh) {
        super(ctx, vh);
    }
}
