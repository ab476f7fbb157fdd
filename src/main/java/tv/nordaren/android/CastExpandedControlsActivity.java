/*
 * Expanded cast controls screen that inherits everything from its base class.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;

public class CastExpandedControlsActivity extends BaseCastExpandedControlsActivity {
}
