/*
 * Token refresh screen that inherits everything from BaseAuthTokenRefreshActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseAuthTokenRefreshActivity;

public class AuthTokenRefreshActivity extends BaseAuthTokenRefreshActivity {
}
