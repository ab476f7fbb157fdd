/*
 * Draws one navbar dropdown entry into a shared row layout: either a dropdown header
 * (VtnNavBarObjectDropDown) or a submenu link (VtnNavBarObjectSubMenu). Both branches cache the
 * title, border and content views in a holder kept as the view's tag. They then show the content
 * and title and hide the bottom border. Headers are bold, sized from their data and indented less.
 * Submenu entries are indented further and report a tap, on touch release, through
 * fireOnVtnTupleCardClicked with their link data. Any other data type leaves the view unchanged.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.dropdown;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectDropDown;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectSubMenu;

import java.util.Map;

public abstract class VtnNavDropDownRenderL2 extends VtnBaseTupleRender {
    private boolean mIsSubMenu = false;

    public VtnNavDropDownRenderL2(Context context) {
        super(context);
    }

    public void renderCardView(final View cardView, Object renderCardData) {

        if (renderCardData instanceof VtnNavBarObjectDropDown) {
            mIsSubMenu = false;
            final VtnDropDownData mCardData = ((VtnNavBarObjectDropDown) renderCardData).getVtnDropDownData();

            VtnNavDropDownVH holder = null;
            if (cardView.getTag() instanceof VtnNavDropDownVH) {
                holder = (VtnNavDropDownVH) cardView.getTag();
            }

            if (holder == null) {
                holder = new VtnNavDropDownVH();
                holder.title = (TextView) cardView.findViewById(R.id.title);
                holder.vtn_bottom_border = cardView.findViewById(R.id.vtn_bottom_border);
                holder.hld_content = cardView.findViewById(R.id.hld_content);
                cardView.setTag(holder);
            }

            // Each bind sets these visibilities again, since a holder taken from the tag may carry
            // state from an earlier bind.
            holder.hld_content.setVisibility(View.VISIBLE);
            holder.vtn_bottom_border.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
            // Padding is in raw pixels. The left value is 24 for headers and 60 for submenu
            // entries, which places submenu titles further in.
            holder.title.setPadding(24, 8, 0, 8);
            holder.title.setText(VtnUtils.formatHTML(mCardData.getTitle()));
            // getDimension returns a value already scaled to pixels, so it is applied with
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            int textSize = getNavTextSize(mCardData);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(textSize));

            // The empty click listener makes the view clickable, so it consumes ACTION_DOWN and
            // keeps receiving the gesture up to ACTION_UP. The wrapped touch listener returns
            // false, so normal click handling still runs. For a header the inner listener does
            // nothing.
            cardView.setOnClickListener(getDummyOnClickListener());
            cardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            }));
        }

        if (renderCardData instanceof VtnNavBarObjectSubMenu) {
            mIsSubMenu = true;
            final VtnLinkCardData mCardData = ((VtnNavBarObjectSubMenu) renderCardData).getVtnLinkCardData();

            VtnNavDropDownVH holder = null;
            if (cardView.getTag() instanceof VtnNavDropDownVH) {
                holder = (VtnNavDropDownVH) cardView.getTag();
            }

            if (holder == null) {
                holder = new VtnNavDropDownVH();
                holder.title = (TextView) cardView.findViewById(R.id.title);
                holder.vtn_bottom_border = cardView.findViewById(R.id.vtn_bottom_border);
                holder.hld_content = cardView.findViewById(R.id.hld_content);
                cardView.setTag(holder);
            }

            holder.hld_content.setVisibility(View.VISIBLE);
            holder.vtn_bottom_border.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setPadding(60, 8, 0, 8);
            holder.title.setText(VtnUtils.formatHTML(mCardData.getTitle()));

            cardView.setOnClickListener(getDummyOnClickListener());
            // The tap reports the submenu's VtnLinkCardData rather than the wrapper object, with
            // null extras. Returning false keeps the view's own click handling in play.
            cardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fireOnVtnTupleCardClicked(cardView, mCardData, null);
                    return false;
                }
            }));
        }

    }

    /**
     * Maps the data's text size name to a dimension resource. "small" gives the small size, while
     * "normal" and any other value give the normal size. getTextSize() must be non-null, because
     * switching on a null String throws NullPointerException.
     */
    private int getNavTextSize(VtnDropDownData mCardData) {
        int textSize = R.dimen.vtn_navbar_text_size_normal;
        switch (mCardData.getTextSize()) {
            case "normal":
                textSize = R.dimen.vtn_navbar_text_size_normal;
                break;
            case "small":
                textSize = R.dimen.vtn_navbar_text_size_small;
                break;
            default:
                textSize = R.dimen.vtn_navbar_text_size_normal;
                break;
        }
        return textSize;
    }

    /**
     * Wraps a touch listener so it runs only on ACTION_UP. For any other action, or a null event,
     * the wrapper returns false without calling it. For example, a tap delivers DOWN and then UP,
     * so the inner listener runs once, on UP.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                if (event != null) {
                    int touch_action = event.getAction();
                    switch (touch_action) {
                        case MotionEvent.ACTION_UP:
                            res = mOnTouchListener.onTouch(v, event);
                            break;
                    }
                }
                return res;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Each subclass decides where taps go. Calls from this class always pass null extras.
     */
    @Override
    abstract protected void fireOnVtnTupleCardClicked(View cardView, Object cardData, Map<String, String> cardExtras);
}
