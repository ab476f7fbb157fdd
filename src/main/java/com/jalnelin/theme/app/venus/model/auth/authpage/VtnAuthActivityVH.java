/*
 * Holds the views of an authentication page, grouped as callout, login, register and
 * forgot-password sections. Each section has several numbered layout views and one or more frame
 * views, plus a single page loader view.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage;

import android.view.View;

class VtnAuthActivityVH {
    public View layout_auth_callout_l1;
    public View layout_auth_callout_l2;
    public View mCalloutFrame;

    public View layout_login_l1;
    public View layout_login_l2;
    public View layout_login_l3;
    public View mSocialLoginFrame;
    public View mLoginFrame;


    public View layout_register_l1;
    public View layout_register_l2;
    public View layout_register_l3;
    public View mFrameCustomRegisterV1;
    public View mRegisterFrame;

    public View layout_forgot_password_l1;
    public View layout_forgot_password_l2;
    public View layout_forgot_password_l3;
    public View mForgotPasswordFrame;

    public View mPageLoaderView;
}
