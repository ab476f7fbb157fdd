package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.VtnRegisterL3FragmentVH;

/**
 * The L2 register page binds the same views as the L3 one, so it uses the L3 holders.
 */
class VtnRegisterL2FragmentVH extends VtnRegisterL3FragmentVH {
}
