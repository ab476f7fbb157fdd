/*
 * Holds the views of one gift-card card, cached by the gift-card renderer in the card view's tag.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.giftCard;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnUserProfileV2GiftCardTupleVH {

    public View hld_section_title;
    public TextView label_section_title;

    public View hld_label_balance;
    public GridLayout vtn_grid_layout;
}
