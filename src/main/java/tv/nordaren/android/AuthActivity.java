/*
 * Auth screen that inherits all of its behavior from BaseAuthActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

public class AuthActivity extends BaseAuthActivity {
}
