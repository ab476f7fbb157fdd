/*
 * User profile screen that inherits everything from BaseUserProfileActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;

public class UserProfileActivity extends BaseUserProfileActivity {
}
