/*
 * Offline landing page that inherits everything from BaseOfflineLandingPage.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseOfflineLandingPage;

public class OfflineLandingPage extends BaseOfflineLandingPage {
}
