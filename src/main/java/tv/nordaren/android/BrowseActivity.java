/*
 * Browse screen that inherits all of its behavior from BaseBrowseActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;

public class BrowseActivity extends BaseBrowseActivity {
}
