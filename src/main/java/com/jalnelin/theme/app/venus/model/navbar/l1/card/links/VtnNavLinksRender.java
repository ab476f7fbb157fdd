/*
 * Binds a link row of the nav drawer. A sub menu entry is unwrapped to its link data and shown
 * indented, and a top-level link is shown without the indent. Data that is not link data leaves
 * the view unchanged. The wrapped touch listener calls fireOnVtnCardClicked with the link data and
 * no extra map.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.links;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;

import java.util.Map;

/**
 * Draws a nav drawer link, or a drop down's sub menu link (indented), into the links area. A tap
 * passes the link's card data to fireOnVtnCardClicked.
 */
public abstract class VtnNavLinksRender {

    private Context mContext;

    public VtnNavLinksRender(Context context) {
        mContext = context;
    }

    public void renderCardView(final View linksView, Object objCardData) {
        // A VtnNavSubMenu wraps the real card data. For example, a sub menu holding a link gives
        // isSubMenu true and cardData the inner link, so the start padding view below is shown.
        boolean isSubMenu = objCardData instanceof VtnNavSubMenu;
        Object cardData = isSubMenu ? ((VtnNavSubMenu) objCardData).getCardData() : objCardData;
        // Non-link data, or a sub menu that wraps non-link data, returns here and leaves the view
        // unchanged.
        if (!(cardData instanceof VtnLinkCardData)) {
            return;
        }
        final VtnLinkCardData linkCardData = (VtnLinkCardData) cardData;

        linksView.setVisibility(View.VISIBLE);
        TextView title = (TextView) linksView.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(VtnUtils.formatHTML(linkCardData.getTitle()));
        linksView.findViewById(R.id.vtn_nav_padding_start).setVisibility(isSubMenu ? View.VISIBLE : View.GONE);
        linksView.findViewById(R.id.vtn_bottom_border).setVisibility(View.GONE);

        // A click listener is set alongside the touch listener. The touch handler returns false,
        // so the event still goes on to the view's own click handling.
        linksView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        linksView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the unwrapped link data, not the sub menu wrapper, with a null map.
                fireOnVtnCardClicked(linksView, linkCardData, null);
                return false;
            }
        }));
    }

    protected abstract void fireOnVtnCardClicked(View view, Object objCardData, Map<String, String> map);
}
