/*
 * renderCardView ignores any model that is not a VtnNodeCountry, otherwise fills the title and
 * radio button from it and wires the row so that a finished tap reports the row view and the
 * country, with null params, to the subclass's fireOnVtnTupleCardClicked.
 */
package com.jalnelin.theme.app.venus.model.country.v1.card.tuple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

/**
 * Binds a VtnNodeCountry to a country row: its name, checked when it is the active country. A tap
 * passes the country to fireOnVtnTupleCardClicked.
 */
public abstract class VtnCountryV1TupleRender extends VtnBaseTupleRender {

    public VtnCountryV1TupleRender(Context context) {
        super(context);
    }

    public void renderCardView(final View cardView, Object object) {
        // Other models leave the row untouched, so a reused row keeps the previous country's text,
        // check state and listeners.
        if (!(object instanceof VtnNodeCountry)) return;
        final VtnNodeCountry country = (VtnNodeCountry) object;

        ((TextView) cardView.findViewById(R.id.title)).setText(VtnUtils.formatHTML(country.getCountryName()));
        ((CompoundButton) cardView.findViewById(R.id.radio_button)).setChecked(country.isActive());

        // A click listener is set as well as the touch listener; the tap is reported only from the
        // touch listener below.
        cardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        cardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fireOnVtnTupleCardClicked(cardView, country, null);
                return false;
            }
        }));
    }
}
