/*
 * Web view screen that inherits all of its behavior from BaseWebViewActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {
}
