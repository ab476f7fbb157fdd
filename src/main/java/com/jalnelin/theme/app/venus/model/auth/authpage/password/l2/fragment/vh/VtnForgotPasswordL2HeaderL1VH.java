package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh.VtnForgotPasswordL3HeaderL1VH;

/**
 * Back button and header text for one screen: the same views as the L3 header.
 */
public class VtnForgotPasswordL2HeaderL1VH extends VtnForgotPasswordL3HeaderL1VH {
}
