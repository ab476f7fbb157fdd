/*
 * Live video page that inherits everything from BaseVideoLivePageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;

public class VideoLivePageActivity extends BaseVideoLivePageActivity {
}
