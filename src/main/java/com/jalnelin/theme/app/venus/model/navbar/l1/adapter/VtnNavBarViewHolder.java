/*
 * Looks up a drawer row's user area and links container and keeps them in a holder for the binding
 * code.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;

/**
 * Views of one nav drawer row (vtn_nav_item_layout): the user area and the links area.
 */
public class VtnNavBarViewHolder {

    public View vtn_nav_user_info_hld;
    private ViewGroup vtn_nav_links_hld;

    public static VtnNavBarViewHolder getInstance(View rowView) {
        VtnNavBarViewHolder holder = new VtnNavBarViewHolder();
        holder.vtn_nav_user_info_hld = rowView.findViewById(R.id.vtn_nav_user_info_hld);
        // The links area is cast because it is used as a ViewGroup. The cast throws if the layout
        // gives this id to a plain view.
        holder.vtn_nav_links_hld = (ViewGroup) rowView.findViewById(R.id.vtn_nav_links_hld);
        return holder;
    }

    public ViewGroup getLinksLayout() {
        return vtn_nav_links_hld;
    }
}
