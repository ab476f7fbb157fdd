/*
 * Home screen that inherits all of its behavior from BaseHomeActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;

public class HomeActivity extends BaseHomeActivity {
}
