/*
 * Holds the title and radio button views cached for one country card.
 */
package com.jalnelin.theme.app.venus.model.country.v2.adapter.card.tuple;

import android.widget.RadioButton;
import android.widget.TextView;

class VtnCountryV2TupleVH {
    public TextView title;
    public RadioButton radio_button;
}
