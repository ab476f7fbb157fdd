package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2ForgotConfirmationVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.VtnForgotPasswordL3FragmentVH;

/**
 * The L2 forgot-password page binds the same views as the L3 one, so it uses the L3 holders, all
 * but the confirmation step, which has its own L2 holder.
 */
class VtnForgotPasswordL2FragmentVH extends VtnForgotPasswordL3FragmentVH {

    public VtnForgotPasswordL2ForgotConfirmationVH mForgotConfirmationVH = new VtnForgotPasswordL2ForgotConfirmationVH();
}
