/*
 * List screen that inherits all of its behavior from BaseListActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseListActivity;

public class ListActivity extends BaseListActivity {
}
