package com.jalnelin.theme.app.venus.model.auth.authpage.callback;

/**
 * Implemented by the auth screen; the login and social-login fragments ask it to start a social
 * sign-in for the given action URL.
 */
public interface VtnAuthPageCallback {

    void facebookLogin(String pUrl);

    void googleLogin(String pUrl);
}
