/*
 * Inline player page that inherits everything from BaseVideoInlinePipPlayerPageV1Activity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePipPlayerPageV1Activity;

public class VideoInlinePipPlayerPageV1Activity extends BaseVideoInlinePipPlayerPageV1Activity {
}
