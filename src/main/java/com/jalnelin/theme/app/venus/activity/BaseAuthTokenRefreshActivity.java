/*
 * Activity that takes all of its auth-token refresh behavior from BaseAuthTokenRefreshActivityImpl
 * and adds nothing.
 */
package com.jalnelin.theme.app.venus.activity;

import com.jalnelin.theme.app.venus.model.auth.authpage.authtoken.BaseAuthTokenRefreshActivityImpl;

public class BaseAuthTokenRefreshActivity
        extends BaseAuthTokenRefreshActivityImpl {
}
