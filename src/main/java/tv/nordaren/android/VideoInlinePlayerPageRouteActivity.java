/*
 * Inline player route screen that inherits everything from its base class.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageRouteActivity;

public class VideoInlinePlayerPageRouteActivity extends BaseVideoInlinePlayerPageRouteActivity {
}
