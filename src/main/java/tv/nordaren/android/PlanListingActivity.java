/*
 * Plan listing screen that inherits everything from BasePlanListingActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;

public class PlanListingActivity extends BasePlanListingActivity {
}
