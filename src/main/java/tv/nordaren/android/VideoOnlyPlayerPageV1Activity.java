/*
 * Video-only player page that inherits everything from BaseVideoOnlyPlayerPageV1Activity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoOnlyPlayerPageV1Activity;

public class VideoOnlyPlayerPageV1Activity extends BaseVideoOnlyPlayerPageV1Activity {
}
