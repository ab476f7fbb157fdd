/*
 * Static web page screen that inherits everything from BaseStaticWebPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseStaticWebPageActivity;

public class StaticWebPageActivity extends BaseStaticWebPageActivity {
}
