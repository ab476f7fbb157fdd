/*
 * Fills the registration form's country field, either from the first active country in the
 * widget's country-selection list or from a tap in a one-column grid of those countries. Every
 * selection path goes through fireOnCountrySelectEvent, which stores the node, writes its name to
 * the form's country input and then calls the subclass hook onCountrySelected; a tap also calls
 * hideCountrySelectionView. setupView must run before the grid can show any country.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.country.v2.adapter.VtnCountryV2GridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class VtnRegisterL3FieldCountry  {

    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    private VtnNodeCountry mSelectedCountry;

    private VtnCountryV2GridAdapter mAdapter;

    public VtnRegisterL3FieldCountry(Context context, VtnRegisterL3FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    /**
     * Picks the first country whose isActive is true and stops there; if none is active, nothing
     * is selected and the input keeps its current text.
     */
    public void preSelectCountryField(){
        for (VtnNodeCountry node : mVtnHybridFormWidget.field_countrySelection().getCountryList()) {
            if (node.isActive()) {
                fireOnCountrySelectEvent(node);
                break;
            }
        }
    }

    /**
     * A null node is ignored, so the input and the hook are left untouched. In a light theme the
     * text is also recolored with the high-emphasis inverted-surface color; otherwise its color is
     * not changed here.
     */
    private void fireOnCountrySelectEvent(VtnNodeCountry node) {
        if (node == null) {
            return;
        }
        mSelectedCountry = node;
        mVH.mFormAccountVH.input_country.setText(VtnUtils.formatHTML(mSelectedCountry.getCountryName()));

        if (VtnUtils.isLightThemeEnable(mContext)) {
            mVH.mFormAccountVH.input_country.setTextColor(
                    mContext.getResources().getColor(
                            R.color.vtss_on_inverted_surface_emphasis_high
                    )
            );
        }
        onCountrySelected(mSelectedCountry);
    }

    public void setupView() {
        setupCountryAdapter();
    }

    /**
     * The adapter starts empty and is filled only after it is attached to the grid; a card click
     * acts only when its item is a VtnNodeCountry, selecting it and then closing the chooser.
     */
    private void setupCountryAdapter()  {
        mAdapter = new VtnCountryV2GridAdapter(mContext,
                R.layout.vtn_country_tuple_v2,
                new ArrayList<Object>()
                ) { 
            @Override
            protected void onVtnCardClicked(View v, Object pkItem, Map<String, String> params) {
                if (pkItem instanceof VtnNodeCountry) {
                    fireOnCountrySelectEvent((VtnNodeCountry) pkItem);
                    hideCountrySelectionView();
                }
            }
        };

        mVH.mChooseCountryVH.gridview.setAdapter(mAdapter);
        mVH.mChooseCountryVH.gridview.setColumnWidth(GridView.AUTO_FIT);
        mVH.mChooseCountryVH.gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // AUTO_FIT width with STRETCH_COLUMN_WIDTH and a single column lets each country tuple
        // take the grid's full width.
        mVH.mChooseCountryVH.gridview.setNumColumns(1);

        List<VtnNodeCountry> countryList = mVtnHybridFormWidget.field_countrySelection().getCountryList();
        mAdapter.addNewCards(countryList);
    }

    protected abstract void hideCountrySelectionView();
    protected abstract void onCountrySelected(VtnNodeCountry vtnNodeCountry);
}
