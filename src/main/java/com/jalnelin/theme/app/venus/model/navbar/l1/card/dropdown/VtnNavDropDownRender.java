package com.jalnelin.theme.app.venus.model.navbar.l1.card.dropdown;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

/**
 * Draws a nav drawer drop down's header (bold title) into the links area; its sub menu entries
 * follow as their own rows. The header itself takes no tap.
 */
public abstract class VtnNavDropDownRender {

    private Context mContext;

    public VtnNavDropDownRender(Context context) {
        mContext = context;
    }

    public void renderCardView(View linksView, Object objCardData) {
        if (!(objCardData instanceof VtnDropDownData)) {
            return;
        }
        linksView.setVisibility(View.VISIBLE);
        TextView title = (TextView) linksView.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setText(VtnUtils.formatHTML(((VtnDropDownData) objCardData).getTitle()));
        linksView.findViewById(R.id.vtn_nav_padding_start).setVisibility(View.GONE);
        linksView.findViewById(R.id.vtn_bottom_border).setVisibility(View.GONE);
    }
}
