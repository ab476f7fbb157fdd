/*
 * Offline video page that inherits everything from BaseOfflineVideoActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

public class OfflineVideoPageActivity extends BaseOfflineVideoActivity {
}
