/*
 * Landing message screen that inherits everything from BaseLandingMessagePageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseLandingMessagePageActivity;

public class LandingMessagePageActivity extends BaseLandingMessagePageActivity {
}
