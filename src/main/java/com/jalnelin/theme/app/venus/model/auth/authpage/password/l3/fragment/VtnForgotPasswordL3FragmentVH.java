/*
 * Groups the view holders for each screen section of the password-reset flow into one object that
 * the form classes share. Each form reads only its own section: the new-password form uses
 * mFormForgotVH, the instruction form uses mFormForgotInstructionVH, and the OTP form uses
 * mFormOtpVH.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3ChooseCountryVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3ForgotConfirmationVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3ForgotInstructionVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3ForgotVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3OtpFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3PageVH;

/**
 * Every section holder is created eagerly along with this object and is exposed as a public field,
 * so callers never get a null section here.
 */
public class VtnForgotPasswordL3FragmentVH {

    public VtnForgotPasswordL3PageVH mPageVH = new VtnForgotPasswordL3PageVH();

    public VtnForgotPasswordL3AccountFormVH mFormAccountVH = new VtnForgotPasswordL3AccountFormVH();
    public VtnForgotPasswordL3OtpFormVH mFormOtpVH = new VtnForgotPasswordL3OtpFormVH();
    public VtnForgotPasswordL3ChooseCountryVH mChooseCountryVH = new VtnForgotPasswordL3ChooseCountryVH();

    public VtnForgotPasswordL3ForgotVH mFormForgotVH = new VtnForgotPasswordL3ForgotVH();
    public VtnForgotPasswordL3ForgotInstructionVH mFormForgotInstructionVH = new VtnForgotPasswordL3ForgotInstructionVH();
    public VtnForgotPasswordL3ForgotConfirmationVH mForgotConfirmationVH = new VtnForgotPasswordL3ForgotConfirmationVH();
}
