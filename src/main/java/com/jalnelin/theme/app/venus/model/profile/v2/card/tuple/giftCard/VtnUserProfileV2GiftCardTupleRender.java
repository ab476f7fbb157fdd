/*
 * Binds a gift-card profile item to a card view: it caches child views in a holder stored as the
 * view tag, sets the section title from the first gift card, and rebuilds a grid with one inflated
 * line per gift card. renderCardView stores the item, its user data and the holder in fields, and
 * the private helpers read those fields, so they must run after the fields are set in the same
 * bind.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.giftCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserGiftCard;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectGiftCard;

import java.util.List;

public abstract class VtnUserProfileV2GiftCardTupleRender extends VtnBaseTupleRender {

    /**
     * Per-bind state shared with the helpers; each renderCardView call overwrites it, so it
     * reflects only the last bound item.
     */
    private VtnUserProfileV2GiftCardTupleVH mVH;
    private VtnBaseProfileObject mVtnBaseProfileObject;
    private VtnUserData mVtnUserData;

    public VtnUserProfileV2GiftCardTupleRender(Context context) {
        super(context);
    }


    @Override
    public void renderCardView(View view, Object item) {

        if (item instanceof VtnProfileObjectGiftCard) {

            mVtnBaseProfileObject = (VtnBaseProfileObject) item;
            mVtnUserData = mVtnBaseProfileObject.getVtnUserData();
            mVH = null;

            if (view.getTag() instanceof VtnUserProfileV2GiftCardTupleVH) {
                mVH = (VtnUserProfileV2GiftCardTupleVH) view.getTag();
            }

            if (mVH == null) {

                mVH = new VtnUserProfileV2GiftCardTupleVH();

                mVH.hld_section_title = view.findViewById(R.id.hld_section_title);
                mVH.label_section_title = view.findViewById(R.id.label_section_title);
                mVH.hld_label_balance = view.findViewById(R.id.hld_label_balance);
                mVH.vtn_grid_layout = view.findViewById(R.id.vtn_grid_layout);

                view.setTag(mVH);
            }

            // Reads the title from index 0 of the widget's gift card list, so that list has to
            // hold at least one card when this runs.
            VtnUserGiftCard mVtnUserGiftCard = mVtnBaseProfileObject.getVtnUserProfileWidget().getVtnUserData().getUserGiftCard().get(0);
            mVH.label_section_title.setText(VtnUtils.formatHTML(mVtnUserGiftCard.getTitle()));
            renderUserGiftCardBalanceList();
        }
    }

    private void renderUserGiftCardBalanceList() {

        if (mVH == null) {
            return;
        }

        // This guard checks the user data taken from the item itself, while the list below is read
        // through the profile widget.
        if (mVtnUserData == null) {
            return;
        }

        // Clearing first keeps a recycled view from showing lines of an earlier item; afterwards
        // getChildAt returns null at each index, so every non-null card gets a new line. For three
        // cards where the second is null, the grid ends with two lines.
        mVH.vtn_grid_layout.removeAllViews();

        List<VtnUserGiftCard> mVtnUserGiftCard = mVtnBaseProfileObject.getVtnUserProfileWidget().getVtnUserData().getUserGiftCard();

        if (mVtnUserGiftCard != null) {

            for (int index = 0; index < mVtnUserGiftCard.size(); ++index) {

                View child = mVH.vtn_grid_layout.getChildAt(index);

                if (child == null) {

                    View mVtnUserGiftCardLine = getUserGiftCardBalanceLineItemView(mVtnUserGiftCard.get(index));

                    if (mVtnUserGiftCardLine != null) {
                        mVH.vtn_grid_layout.addView(mVtnUserGiftCardLine);
                    }
                }
            }
        }
    }

    private View getUserGiftCardBalanceLineItemView(VtnUserGiftCard item) {

        if (mVH == null) {
            return null;
        }

        if (item == null) {
            return null;
        }

        // Inflates against the grid with attachToRoot false, so layout params come from the grid
        // while the caller decides whether to add the view.
        View itemV2 = LayoutInflater.from(mContext).inflate(R.layout.vtn_user_profile_line_item_user_gift_card_balance, mVH.vtn_grid_layout, false);
        TextView sub_line = itemV2.findViewById(R.id.title);
        sub_line.setText(VtnUtils.formatHTML(item.getSubLine()));

        return itemV2;
    }
}
