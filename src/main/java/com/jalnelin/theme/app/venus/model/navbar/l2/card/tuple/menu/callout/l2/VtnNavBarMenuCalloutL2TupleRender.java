/*
 * Binds a callout row of the nav bar list. It takes the link data out of a
 * VtnNavBarObjectMenuCalloutL2 and shows the link's title as formatted HTML. When the wrapped
 * touch listener fires, it hands that link data to the base render's fireOnVtnTupleCardClicked.
 * Any other data type is ignored.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.callout.l2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;

/**
 * Shows a callout link of the nav bar (its title); a tap passes the link data on.
 */
public abstract class VtnNavBarMenuCalloutL2TupleRender extends VtnBaseTupleRender {

    public VtnNavBarMenuCalloutL2TupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {
        if (!(cardData instanceof VtnNavBarObjectMenuCalloutL2)) return;

        // The wrapper's link data is used as given, so a wrapper holding null throws on getTitle.
        final VtnLinkCardData linkCardData = ((VtnNavBarObjectMenuCalloutL2) cardData).getVtnLinkCardData();
        TextView title = (TextView) cardView.findViewById(R.id.title);
        title.setText(VtnUtils.formatHTML(linkCardData.getTitle()));

        // Setting the click listener from getDummyOnClickListener makes the row clickable. Because
        // the touch handler below returns false, the event still reaches that click handling.
        cardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        cardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                fireOnVtnTupleCardClicked(cardView, linkCardData, null);
                return false;
            }
        }));
    }
}
