/*
 * Holds views looked up once from a purchases card and stored as its tag, so renderCardView and
 * its helpers reuse them on later binds.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.purchases;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnUserProfileV2PurchaseTupleVH {
    public TextView label_section_title;

    public TextView empty_purchases;
    public View hld_empty_purchases;

    public View hld_active_purchases;
    public GridLayout vtn_grid_layout;

    public View hld_action_purchase_list;
    public TextView label_action_purchase_list;
}
