/*
 * Bundles the three view holders used by the login screen: the page, the account form and the
 * loader/register frame. Each is created once in the constructor and exposed as a public field, so
 * the form logic and the view manager share and change the same views.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment;

import com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh.VtnLoginL3AccountFormVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh.VtnLoginL3LoaderRegisterVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh.VtnLoginL3PageVH;

class VtnLoginL3FragmentVH {

    public VtnLoginL3PageVH mPageVH;
    public VtnLoginL3AccountFormVH mFormAccountVH;
    public VtnLoginL3LoaderRegisterVH mLoginUserVH;

    public VtnLoginL3FragmentVH() {
        mPageVH = new VtnLoginL3PageVH();
        mFormAccountVH = new VtnLoginL3AccountFormVH();
        mLoginUserVH = new VtnLoginL3LoaderRegisterVH();
    }
}
