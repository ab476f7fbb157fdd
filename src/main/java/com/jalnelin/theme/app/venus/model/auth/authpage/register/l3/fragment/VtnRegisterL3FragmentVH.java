/*
 * Groups the view holders for each part of the third registration step: page, account form, OTP
 * form, country chooser and registering loader. Each holder is created along with this object and
 * exposed as a public field, so the field helpers reach their views through it, such as
 * mFormAccountVH.input_country.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh.VtnRegisterL3AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh.VtnRegisterL3ChooseCountryVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh.VtnRegisterL3LoaderRegisterVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh.VtnRegisterL3OtpFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh.VtnRegisterL3PageVH;

public class VtnRegisterL3FragmentVH {

    public VtnRegisterL3PageVH mPageVH = new VtnRegisterL3PageVH();

    public VtnRegisterL3AccountFormVH mFormAccountVH = new VtnRegisterL3AccountFormVH();

    public VtnRegisterL3OtpFormVH mFormOtpVH = new VtnRegisterL3OtpFormVH();

    public VtnRegisterL3ChooseCountryVH mChooseCountryVH = new VtnRegisterL3ChooseCountryVH();

    public VtnRegisterL3LoaderRegisterVH mRegisteringUserVH = new VtnRegisterL3LoaderRegisterVH();
}
