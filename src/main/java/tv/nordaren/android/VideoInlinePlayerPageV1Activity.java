/*
 * Inline player page that inherits everything from BaseVideoInlinePlayerPageV1Activity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;

public class VideoInlinePlayerPageV1Activity extends BaseVideoInlinePlayerPageV1Activity {
}
