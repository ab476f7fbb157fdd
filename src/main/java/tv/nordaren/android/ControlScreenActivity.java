/*
 * Control screen that inherits everything from BaseControlScreenActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseControlScreenActivity;

public class ControlScreenActivity extends BaseControlScreenActivity {
}
