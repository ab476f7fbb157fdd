/*
 * Caches one class-module accordion row's views and remembers whether that row is expanded, so the
 * state survives rebinding.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l3.vh;

import android.view.View;
import android.widget.TextView;

public class VtnClassModuleAccordionStackItemVH {
    public View root;
    public View hld_class_module;
    public TextView icon_status_indicator;
    public TextView icon_expand_collapse_view;
    public View hld_description;
    /**
     * Rows start collapsed until setStateExpanded(true) is called.
     */
    private boolean mStateExpanded = false;

    public void setStateExpanded(boolean flag) {
        mStateExpanded = flag;
    }

    public boolean isExpanded() {
        return mStateExpanded;
    }
}
