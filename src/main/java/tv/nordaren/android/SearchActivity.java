/*
 * Search screen that inherits all of its behavior from BaseSearchActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;

public class SearchActivity extends BaseSearchActivity {
}
