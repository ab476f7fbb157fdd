/*
 * Info page screen that inherits everything from BaseInfoPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseInfoPageActivity;

public class InfoPageActivity extends BaseInfoPageActivity {
}
