/*
 * Home composite player screen that inherits everything from its base class.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseHomeCompositePlayerPageActivity;

public class HomeCompositePlayerPageActivity extends BaseHomeCompositePlayerPageActivity {
}
