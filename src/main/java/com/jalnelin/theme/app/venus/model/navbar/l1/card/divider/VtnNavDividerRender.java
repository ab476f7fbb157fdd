/*
 * Draws a divider row in the nav list. It acts only on VtnNavDivider data and keeps its holder in
 * the row's tag, so the views are looked up once. It shows the bottom border and hides the content
 * area. The row gets an empty click listener, and a touch listener that reacts only to ACTION_UP
 * by calling an inner listener that always returns false.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.divider;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;

public class VtnNavDividerRender {

    private final Context mContext;

    public VtnNavDividerRender(Context context) {
        mContext = context;
    }


    /**
     * Other data types return at once. convertView must be non-null, because getTag() is called on
     * it.
     */
    public void renderCardView(ViewGroup convertView, Object objCardData) {
        if(!(objCardData instanceof VtnNavDivider)) {
            return;
        }

        VtnNavDividerViewHolder vhNav_links_divider = null;

        // A tag of another type, or no tag, causes a fresh lookup, and the new holder then
        // replaces that tag.
        if(convertView.getTag() instanceof VtnNavDividerViewHolder) {
            vhNav_links_divider = (VtnNavDividerViewHolder)convertView.getTag();
        }

        if(vhNav_links_divider == null) {
            vhNav_links_divider = new VtnNavDividerViewHolder();

            vhNav_links_divider.title = (TextView)convertView.findViewById(R.id.title);

            vhNav_links_divider.vtn_bottom_border = convertView.findViewById(R.id.vtn_bottom_border);
            vhNav_links_divider.hld_content = convertView.findViewById(R.id.hld_content);
            vhNav_links_divider.vtn_nav_padding_start = convertView.findViewById(R.id.vtn_nav_padding_start);

            convertView.setTag(vhNav_links_divider);
        }

        // A divider shows only its bottom border
        vhNav_links_divider.vtn_bottom_border.setVisibility(View.VISIBLE);
        vhNav_links_divider.hld_content.setVisibility(View.GONE);

        // Setting even an empty click listener marks the row clickable in Android.
        convertView.setOnClickListener(getDummyOnClickListener());

        // The wrapped listener always returns false, so touches are never consumed here and still
        // reach the view's normal handling.
        convertView.setOnTouchListener(
                getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                })
        );
    }


    /**
     * Returns false for a null event and for every action except ACTION_UP. On ACTION_UP it
     * returns whatever the wrapped listener returns. For example, ACTION_DOWN gives false without
     * calling the wrapped listener.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent == null) {
                    return false;
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view, motionEvent);
                }

                return false;
            }
        };
    }

    /**
     * Does nothing when clicked. It exists only so the view can be given a click listener.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }


}
