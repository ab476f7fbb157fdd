/*
 * Fills a show card's title from VtnShowCardData and turns a touch on the card into
 * fireOnVtnCardClicked with the card's nav URL. Subclasses such as the grid render supply the
 * card's layout.
 */
package com.jalnelin.theme.app.venus.model.show.card;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;

/**
 * Binds a show card (its title) to a grid cell. A tap passes the card's nav URL to fireOnVtnCardClicked.
 */
public abstract class VtnShowCardRender extends VtnBaseCardRender {

    public VtnShowCardRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object object) {
        // Any other object leaves the view as it was, including a title and listeners from an
        // earlier bind.
        if (!(object instanceof VtnShowCardData)) return;
        final VtnShowCardData cardData = (VtnShowCardData) object;

        TextView title = (TextView) cardView.findViewById(R.id.title);
        if (title != null) {
            title.setText(VtnUtils.formatHTML(cardData.getTitle()));
        }
        // The click listener is only a placeholder. The touch listener below, wrapped by
        // VtnUtils.getTouchUpListener, is what fires the card click, and returning false leaves
        // the event unconsumed by this inner listener.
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
