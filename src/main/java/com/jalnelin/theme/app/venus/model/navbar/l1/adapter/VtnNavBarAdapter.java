/*
 * Adapter for the nav drawer list that inflates one shared row layout and fills it according to
 * the type of each item. Link cards and sub menu items, drop downs and dividers are drawn into the
 * row's links layout. A user item is drawn into the user info holder instead, and the links layout
 * is hidden. The row keeps its VtnNavBarViewHolder in its tag. Link clicks and the user row's
 * close action go out through two abstract hooks that the owning screen implements.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.divider.VtnNavDividerRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.dropdown.VtnNavDropDownRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.links.VtnNavLinksRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.user.VtnNavUserRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;

import java.util.List;
import java.util.Map;

public abstract class VtnNavBarAdapter extends VtnBaseNavBarAdapter {

    private String TAG = "VtnNavBarAdapter";

    public VtnNavBarAdapter(Context context, List<Object> objectList) {
        super(context, R.layout.vtn_nav_item_layout, objectList);
    }

    /**
     * Inflates a new row on every call and ignores the convertView passed in, so rows are not
     * reused at this stage.
     */
    @Override
    protected View getVtnCardView(Object objCardData, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.vtn_nav_item_layout, parent, false);
        return convertView;
    }

    /**
     * Needs the row built by getVtnCardView. A null view is skipped.
     */
    @Override
    protected void renderVtnCardView(Object objCardData, View convertView) {
        if(convertView == null) {
            return;
        }


        // The holder is found once per row and then kept in the tag, so later renders skip the
        // view lookups.
        VtnNavBarViewHolder vtnNavBarViewHolder = null;
        if(convertView.getTag() instanceof VtnNavBarViewHolder) {
            vtnNavBarViewHolder = (VtnNavBarViewHolder)convertView.getTag();
        }

        if(vtnNavBarViewHolder == null) {
            vtnNavBarViewHolder = VtnNavBarViewHolder.getInstance(convertView);
            convertView.setTag(vtnNavBarViewHolder);
        }

        // Hidden by default. Only the VtnNavUser branch below shows it again.
        vtnNavBarViewHolder.vtn_nav_user_info_hld.setVisibility(View.GONE);

        // Top-level links and wrapped sub menu entries share one renderer. Its click callback is
        // routed to onVtnCardClicked, so the owner decides what a click does.
        if(objCardData instanceof VtnLinkCardData
                || objCardData instanceof VtnNavSubMenu
        ) {
            new VtnNavLinksRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object objCardData, Map<String, String> map) {
                    onVtnCardClicked(view, objCardData, map);
                }
            }.renderCardView(vtnNavBarViewHolder.getLinksLayout(), objCardData);
        }

        // A drop down is drawn into the same links layout and has no click or close hooks of its
        // own here.
        if(objCardData instanceof VtnDropDownData) {

            new VtnNavDropDownRender(mContext) {

            }.renderCardView(vtnNavBarViewHolder.getLinksLayout(), objCardData);

        }

        // The checks are separate ifs, not an else chain, so each one tests the item on its own.
        if(objCardData instanceof VtnNavDivider) {
            new VtnNavDividerRender(mContext).renderCardView(vtnNavBarViewHolder.getLinksLayout(), objCardData);
        }

        // For the user row the links layout is hidden and the user holder is shown, so only the
        // user view is visible.
        if(objCardData instanceof VtnNavUser) {

            vtnNavBarViewHolder.vtn_nav_user_info_hld.setVisibility(View.VISIBLE);
            vtnNavBarViewHolder.getLinksLayout().setVisibility(View.GONE);

            // The renderer's close request is passed on to onVtnNavBarClose.
            new VtnNavUserRender(mContext) {
                @Override
                protected void fireVtnNavBarClose() {
                    onVtnNavBarClose();
                }
            }.renderCardView(vtnNavBarViewHolder.vtn_nav_user_info_hld, objCardData);

        }
    }

    /**
     * Subclasses must supply both hooks. VtnAppNavBarFragment does so with an anonymous subclass.
     */
    protected abstract void onVtnCardClicked(View view, Object objCardData, Map<String,String> options);
    protected abstract void onVtnNavBarClose();

}
