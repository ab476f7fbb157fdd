/*
 * Router screen that inherits all of its behavior from BaseRouterActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseRouterActivity;

public class RouterActivity extends BaseRouterActivity {
}
