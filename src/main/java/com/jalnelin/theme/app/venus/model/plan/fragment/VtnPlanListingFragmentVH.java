/*
 * Holds the plan listing page's list view; usable only within this package.
 */
package com.jalnelin.theme.app.venus.model.plan.fragment;

import android.widget.ListView;

class VtnPlanListingFragmentVH {
    public ListView listview;
}
