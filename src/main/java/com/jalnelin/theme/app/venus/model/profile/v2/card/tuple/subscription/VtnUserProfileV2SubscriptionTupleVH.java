/*
 * Holds the child views of one subscription card; renderCardView fills it once per view and stores
 * it as the view's tag, so later binds reuse it.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.subscription;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnUserProfileV2SubscriptionTupleVH {
    public View hld_section_title;
    public TextView label_section_title;

    public View hld_empty_subscriptions;
    public View hld_active_subscriptions;
    public TextView empty_subscriptions;
    public GridLayout vtn_grid_layout;
    public View hld_action_upgrade;
    public TextView action_upgrade;

    public View hld_subscription_tuple_loader;
}
