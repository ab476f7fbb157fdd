/*
 * Inflates a new card from the layout resource for each grid item and, for country nodes only,
 * binds it through a tuple renderer whose click hook is forwarded to the subclass's
 * onVtnCardClicked. Subclasses supply only the click handling.
 */
package com.jalnelin.theme.app.venus.model.country.v1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.theme.app.venus.model.country.v1.card.tuple.VtnCountryV1TupleRender;
import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnBaseGridWidgetAdapter;

import java.util.List;
import java.util.Map;

public abstract class VtnCountryV1GridAdapter extends VtnBaseGridWidgetAdapter {

    private String TAG=VtnCountryV1GridAdapter.class.getSimpleName();
    /**
     * Layout resource kept for inflation; the same id is also handed to the superclass.
     */
    private final int mResId;

    public VtnCountryV1GridAdapter(Context context, int resId, List<Object> objectArrayList) {
        super(context, resId, objectArrayList);
        mResId=resId;
    }

    @Override
    protected View getVtnCardView(Object object, View recyclableView, ViewGroup parent) {
        // recyclableView is not reused: each call inflates a fresh view that takes its layout
        // params from parent but is not added to it.
        return LayoutInflater.from(getContext()).inflate(mResId, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object object, View v) {
        // Objects of any other type leave the inflated view unbound.
        if(object instanceof VtnNodeCountry){
            render_tuple_country(v , object);
        }
    }

    private void render_tuple_country(View v , Object object){
        // A new renderer is built for every bind, and its click hook calls back into this adapter
        // instance.
        new VtnCountryV1TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View recyclableView, Object object, Map<String, String> meta) {
                VtnCountryV1GridAdapter.this.onVtnCardClicked(recyclableView, object, meta);
            }
        }.renderCardView(v, object);
    }

    protected abstract void onVtnCardClicked(View recyclableView , Object object , Map<String, String> meta);

}
