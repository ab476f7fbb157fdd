/*
 * Splash screen that inherits all of its behavior from BaseSplashActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
}
