/*
 * Binds a country node into a card view: it shows the country name as formatted HTML, checks the
 * radio button when the node is active, and reports touches on the card through the abstract
 * fireOnVtnTupleCardClicked hook. Child views are looked up once and cached in a holder stored as
 * the view's tag, so recycled views skip the lookups.
 */
package com.jalnelin.theme.app.venus.model.country.v2.adapter.card.tuple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

public abstract class VtnCountryV2TupleRender extends VtnBaseTupleRender {

    public VtnCountryV2TupleRender(Context context){
        super(context);
    }

    public void renderCardView(View recyclableView , Object object){

        // Anything other than a country node leaves the view untouched.
        if(!(object instanceof VtnNodeCountry)) return;

        final View mCardView = recyclableView;
        final VtnNodeCountry mVtnNodeCountry=(VtnNodeCountry)object;

        VtnCountryV2TupleVH holder=null;
        // A missing tag, or a tag of another type, gets a new holder that replaces it.
        if(mCardView.getTag() instanceof VtnCountryV2TupleVH){
            holder=(VtnCountryV2TupleVH)mCardView.getTag();
        }
        if(holder==null) {
            holder = new VtnCountryV2TupleVH();

            holder.title=(TextView) mCardView.findViewById(R.id.title);
            holder.radio_button=(RadioButton) mCardView.findViewById(R.id.radio_button);

            mCardView.setTag(holder);
        }

        String title=getTitleStr(mVtnNodeCountry);
        holder.title.setText(VtnUtils.formatHTML(title));

        // Both branches set the state, so a recycled view never keeps the previous item's check.
        if(mVtnNodeCountry.isActive()){
            holder.radio_button.setChecked(true);
        }else {
            holder.radio_button.setChecked(false);
        }

        // Registering a click listener also marks the view clickable in Android.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Meta is always null from this renderer.
                fireOnVtnTupleCardClicked(mCardView, mVtnNodeCountry, null);
                return false;
            }
        }));

    }

    private String getTitleStr(VtnNodeCountry mVtnNodeCountry) {
        return mVtnNodeCountry.getCountryName();
    }

}
