/*
 * Holds the plan page's list view once setup has found it.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.fragment;

import android.widget.ListView;

class VtnPlanListingL2FragmentVH {
    public ListView listview;
}
