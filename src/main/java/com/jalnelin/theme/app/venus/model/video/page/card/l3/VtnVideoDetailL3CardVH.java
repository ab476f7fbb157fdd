/*
 * Holds a level-three video detail card's views: the description and title texts, button group,
 * show-more control, action buttons with hld_ counterparts, trailer holder, class-module grid,
 * sub-line, single and multi-title sections, and an accordion stack. The stack's per-module item
 * holders are kept in a list that callers clear and refill through the three methods below.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l3;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.video.page.card.l3.vh.VtnClassModuleAccordionStackItemVH;

import java.util.ArrayList;
import java.util.List;

public class VtnVideoDetailL3CardVH {
    
    View info_desc_hld;
    TextView info_desc_title;
    TextView info_desc_info;
    TextView title;
    TextView duration;
    TextView movie;

    View hld_group;
    View hld_btn_group;

    View hld_show_more;
    View btn_show_more;

    TextView btn_primary;
    TextView btn_secondary;

    View hld_btn_watchlist_add;
    View hld_btn_watchlist_remove;
    View hld_btn_download;
    View hld_btn_play_trailer;
    View hld_btn_share;

    View btn_watchlist_add;
    View btn_watchlist_remove;
    View btn_download;
    View btn_play_trailer;
    View btn_share;

    View hld_dummy_left;
    View hld_dummy_right;

    TextView label_download;

    View hld_trailer;

    View hld_class_modules_grid_layout;
    GridLayout class_modules_grid_layout;

    View hld_class_module_sub_line;
    TextView class_module_sub_line;

    View hld_class_module_title;
    TextView class_module_title;

    /**
     * Public, unlike the package-private fields above, so code outside this package can reach the
     * multi-title views.
     */
    public View hld_class_module_multi_title;
    public View hld_class_module_multi_title_primary;
    public View hld_class_module_multi_title_secondary;

    public GridLayout gl_class_module_multi_title_primary;
    public GridLayout gl_class_module_multi_title_secondary;

    // Accordion Stack
    public View hld_accordion_stack;
    /**
     * Initialized at construction, so the accessors below never see null.
     */
    private List<VtnClassModuleAccordionStackItemVH> classModuleList = new ArrayList<VtnClassModuleAccordionStackItemVH>();

    /**
     * Empties the list so a rebind does not append to item holders from an earlier item.
     */
    public void clearClassModuleAccordionStackList() {
        classModuleList.clear();
    }

    public void addClassModuleLineItem(VtnClassModuleAccordionStackItemVH vh) {
        classModuleList.add(vh);
    }

    /**
     * Returns the live list, not a copy, so changes through it alter this holder's state.
     */
    public List<VtnClassModuleAccordionStackItemVH> getClassModuleAccordionStackList() {
        return classModuleList;
    }

}
