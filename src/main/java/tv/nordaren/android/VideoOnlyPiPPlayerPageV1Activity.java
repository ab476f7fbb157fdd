/*
 * Video-only player page that inherits everything from BaseVideoOnlyPiPPlayerPageV1Activity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoOnlyPiPPlayerPageV1Activity;

public class VideoOnlyPiPPlayerPageV1Activity extends BaseVideoOnlyPiPPlayerPageV1Activity {
}
