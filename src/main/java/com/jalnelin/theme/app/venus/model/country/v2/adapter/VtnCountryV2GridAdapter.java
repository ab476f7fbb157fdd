/*
 * Inflates a card from the layout resource for each grid item, binds country nodes through the V2
 * tuple renderer, and forwards that renderer's card clicks to the abstract onVtnCardClicked that
 * subclasses implement.
 */
package com.jalnelin.theme.app.venus.model.country.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.theme.app.venus.model.country.v2.adapter.card.tuple.VtnCountryV2TupleRender;
import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnBaseGridWidgetAdapter;

import java.util.List;
import java.util.Map;

public abstract class VtnCountryV2GridAdapter extends VtnBaseGridWidgetAdapter {

    private String TAG= VtnCountryV2GridAdapter.class.getSimpleName();
    private final int mResId;

    /**
     * resId is stored here as well as passed up, because getVtnCardView inflates from it on every
     * call.
     */
    public VtnCountryV2GridAdapter(Context context, int resId, List<Object> objectArrayList) {
        super(context, resId, objectArrayList);
        mResId=resId;
    }

    @Override
    protected View getVtnCardView(Object object, View recyclableView, ViewGroup parent) {
        // Any recycled view is ignored; every item gets a newly inflated card.
        return LayoutInflater.from(getContext()).inflate(mResId, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object object, View v) {
        // Non-country objects are left as plain inflated views.
        if(object instanceof VtnNodeCountry){
             render_tuple_country(v , object);
        }
    }

    private void render_tuple_country(View v , Object object){
        new VtnCountryV2TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View recyclableView, Object object, Map<String, String> meta) {
                VtnCountryV2GridAdapter.this.onVtnCardClicked(recyclableView, object, meta);
            }
        }.renderCardView(v, object);
    }

    /**
     * The V2 renderer always passes null as meta, so implementations must accept a null map.
     */
    protected abstract void onVtnCardClicked(View recyclableView , Object object , Map<String, String> meta);

}
