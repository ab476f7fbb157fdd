package com.jalnelin.theme.app.venus.model.auth.authpage;

/**
 * The frames of the auth screen; BaseAuthActivityImpl shows exactly one of them.
 */
public enum VTN_AUTH_PAGE_FRAME {
    LAUNCH_FRAME,
    LOGIN_FRAME,
    REGISTER_FRAME,
    FORGOT_PASSWORD_FRAME,
    SOCIAL_LOGIN,
    CUSTOM_REGISTER_V1
}
