/*
 * Offline player screen that inherits everything from BaseOfflineVideoPlayerActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoPlayerActivity;

public class OfflineVideoPlayerActivity extends BaseOfflineVideoPlayerActivity {
}
