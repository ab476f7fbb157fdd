/*
 * Holds the footer's consent-text view between renders.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.footer;

import android.widget.TextView;

class VtnPlanListL2FooterTupleVH {
    public TextView message;
}
