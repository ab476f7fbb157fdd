/*
 * Composite list screen that inherits everything from BaseCompositeListActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;

public class CompositeListActivity extends BaseCompositeListActivity {
}
