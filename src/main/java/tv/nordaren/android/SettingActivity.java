/*
 * Settings screen that inherits everything from BaseSettingsPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseSettingsPageActivity;

public class SettingActivity extends BaseSettingsPageActivity {
}
