/*
 * Binds navbar items to rows of a list. Each row is inflated from one navbar layout that holds a
 * frame per item kind. renderVtnCardView hides every frame, then shows and fills the frame that
 * matches the item's runtime type. Filling is handed to a tuple renderer created for each bind,
 * which looks up its own child views inside that frame. Renderers whose click hook forwards to
 * onVtnCardClicked route taps back to the adapter, so a concrete subclass decides what a tap does.
 * Dropdown headers and submenu entries both go through the same dropdown renderer, which branches
 * on the item type itself.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo.VtnNavBarAppLogoTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.dropdown.VtnNavDropDownRenderL2;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.callout.l2.VtnNavBarMenuCalloutL2TupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.main.l1.VtnNavBarMenuMainL1TupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.navbarIcon.VtnNavBarIconTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.userDetail.VtnNavBarUserDetailTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectDropDown;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectNavIcon;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectUserDetail;

import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply onVtnCardClicked. The constructor hands the item list and the navbar row
 * layout to the base adapter.
 */
public abstract class VtnNavBarWidgetAdapter extends VtnBaseWidgetAdapter {
    public VtnNavBarWidgetAdapter(Context context, List<Object> dataObjects) {
        super(context, R.layout.vtn_adapter_widget_navbar, dataObjects);
    }

    /**
     * Inflates a new row on every call, so the rowView argument is overwritten rather than reused.
     * Passing false for attach leaves adding the row to the caller, while vgParent still supplies
     * the layout params. The returned holder has already looked up every frame in that row.
     */
    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object widgetCardData, View rowView, ViewGroup vgParent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rowView = inflater.inflate(R.layout.vtn_adapter_widget_navbar, vgParent, false);
        return VtnNavBarWidgetVH.getInstance(rowView);
    }

    @Override
    protected void renderVtnCardView(Object widgetCardData, VtnBaseWidgetViewHolder vh) {
        // Any other holder type is left untouched, because the frame fields exist only on the
        // navbar holder.
        if (!(vh instanceof VtnNavBarWidgetVH)) return;

        VtnNavBarWidgetVH tuple_vh = (VtnNavBarWidgetVH) vh;

        // Starts from a state where every frame is gone, so only the frames whose type checks pass
        // below end up visible.
        tuple_vh.hideAllFrames();

        // The checks are independent ifs, not else-if. An item that matches none leaves every
        // frame hidden, and an item that matches several types shows several frames.
        if (widgetCardData instanceof VtnNavBarObjectNavIcon) {
            render_tuple_navbar_icon(tuple_vh.vtn_frame_navbar_icon, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectAppLogo) {
            render_tuple_navbar_app_logo(tuple_vh.vtn_frame_navbar_app_logo, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectUserDetail) {
            render_tuple_navbar_user_detail(tuple_vh.vtn_frame_navbar_user_detail, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectLinkMainMenu) {
            render_tuple_navbar_menu_main_l1(tuple_vh.vtn_frame_navbar_menu_main_l1, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectMenuCalloutL2) {
            render_tuple_navbar_menu_callout_l2(tuple_vh.vtn_frame_navbar_menu_callout_l2, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectDropDown) {
            render_navbar_dropdown(tuple_vh.vtn_frame_navbar_dropdown, widgetCardData);
        }

        if (widgetCardData instanceof VtnNavBarObjectSubMenu) {
            render_navbar_sub_menu(tuple_vh.vtn_frame_navbar_sub_menu, widgetCardData);
        }
    }

    /**
     * Each render helper makes its frame visible, builds a fresh renderer bound to mContext and
     * lets it fill the frame. This one forwards icon taps to onVtnCardClicked with the renderer's
     * view, data and extras unchanged.
     */
    private void render_tuple_navbar_icon(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavBarIconTupleRender render_tuple = new VtnNavBarIconTupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                VtnNavBarWidgetAdapter.this.onVtnCardClicked(cardView, obj, cardExtras);
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * Shows the logo frame and lets the logo renderer load the image into it.
     */
    private void render_tuple_navbar_app_logo(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavBarAppLogoTupleRender render_tuple = new VtnNavBarAppLogoTupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                throw new AbstractMethodError();
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * Shows the user detail frame and fills it through its renderer. Like the logo helper, it does
     * not forward to onVtnCardClicked.
     */
    private void render_tuple_navbar_user_detail(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavBarUserDetailTupleRender render_tuple = new VtnNavBarUserDetailTupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                throw new AbstractMethodError();
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * Main menu taps are forwarded to onVtnCardClicked unchanged.
     */
    private void render_tuple_navbar_menu_main_l1(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavBarMenuMainL1TupleRender render_tuple = new VtnNavBarMenuMainL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                VtnNavBarWidgetAdapter.this.onVtnCardClicked(cardView, obj, cardExtras);
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    private void render_tuple_navbar_menu_callout_l2(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavBarMenuCalloutL2TupleRender render_tuple = new VtnNavBarMenuCalloutL2TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                VtnNavBarWidgetAdapter.this.onVtnCardClicked(cardView, obj, cardExtras);
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * One renderer class serves both dropdown headers and submenu entries. In that renderer only
     * submenu entries call the hook, on touch release.
     */
    private void render_navbar_dropdown(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavDropDownRenderL2 render_tuple = new VtnNavDropDownRenderL2(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                VtnNavBarWidgetAdapter.this.onVtnCardClicked(cardView, obj, cardExtras);
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * Submenu entries reuse VtnNavDropDownRenderL2, which detects VtnNavBarObjectSubMenu, draws it
     * further indented and forwards its tap here.
     */
    private void render_navbar_sub_menu(View v, Object obj) {
        v.setVisibility(View.VISIBLE);
        VtnNavDropDownRenderL2 render_tuple = new VtnNavDropDownRenderL2(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object obj, Map<String, String> cardExtras) {
                VtnNavBarWidgetAdapter.this.onVtnCardClicked(cardView, obj, cardExtras);
            }
        };
        render_tuple.renderCardView(v, obj);
    }

    /**
     * Receives forwarded taps from the icon, main menu, callout and dropdown renderers. cardExtras
     * may be null, since the dropdown renderer passes null for submenu taps.
     */
    protected abstract void onVtnCardClicked(View cardView, Object obj, Map<String, String> cardExtras);
}
