/*
 * Video page screen that inherits everything from BaseVideoPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;

public class VideoPageActivity extends BaseVideoPageActivity {
}
