/*
 * Connect screen that inherits all of its behavior from BaseConnectActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;

public class ConnectActivity extends BaseConnectActivity {
}
