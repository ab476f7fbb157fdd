/*
 * Binds VtnTicketCardData to a grid cell by setting its title, and reports a touch on the cell to
 * fireOnVtnCardClicked with the ticket's nav URL. Subclasses supply the cell layout and the click
 * handling.
 */
package com.jalnelin.theme.app.venus.model.ticket.card.grid.l1;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;

/**
 * Binds a ticket card (its title) to a grid cell. A tap passes the card's nav URL to fireOnVtnCardClicked.
 */
public abstract class VtnGridTicketCardL1Render extends VtnBaseCardRender {

    public VtnGridTicketCardL1Render(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object object) {
        // Objects that are not ticket data are ignored and the cell keeps whatever it showed
        // before.
        if (!(object instanceof VtnTicketCardData)) return;
        final VtnTicketCardData cardData = (VtnTicketCardData) object;

        // A layout without an R.id.title view is allowed; the title is then simply not set.
        TextView title = (TextView) cardView.findViewById(R.id.title);
        if (title != null) {
            title.setText(VtnUtils.formatHTML(cardData.getTitle()));
        }
        // The real trigger is the touch listener set below; the click listener is a placeholder.
        // The URL is read from cardData when the touch fires.
        cardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        cardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(cardView, cardData.getNavURL(), null);
                return false;
            }
        }));
    }
}
