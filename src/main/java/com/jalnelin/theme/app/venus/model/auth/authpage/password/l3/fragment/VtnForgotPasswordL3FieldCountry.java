/*
 * Handles country selection for the account form. setupView fills a one-column grid with the
 * widget's country list. Either preSelectCountryField or a grid click sends the chosen
 * VtnNodeCountry to fireOnCountrySelectEvent. That method stores it, writes its name into the
 * country input and calls the subclass's onCountrySelected. Only a click also hides the chooser.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.country.v1.adapter.VtnCountryV1GridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class VtnForgotPasswordL3FieldCountry {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private VtnNodeCountry mSelectedCountry;
    private VtnCountryV1GridAdapter mAdapter;

    public VtnForgotPasswordL3FieldCountry(Context context,
                                           VtnForgotPasswordL3FragmentVH vh,
                                           VtnHybridFormWidget vtnHybridFormWidget) {

        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    /**
     * Picks the first active country in list order and stops. If none is active, nothing is
     * selected and onCountrySelected is not called.
     */
    public void preSelectCountryField() {

        for(VtnNodeCountry node : mVtnHybridFormWidget.field_countrySelection().getCountryList()) {
            if(node.isActive()) {
                fireOnCountrySelectEvent(node);
                break;
            }
        }
    }

    private void fireOnCountrySelectEvent(VtnNodeCountry node) {
        // A null node is ignored, leaving the previous selection and input text in place.
        if(node == null) {
            return;
        }

        mSelectedCountry = node;
        mVH.mFormAccountVH.input_country.setText(VtnUtils.formatHTML(mSelectedCountry.getCountryName()));

        onCountrySelected(mSelectedCountry);
    }

    protected abstract void onCountrySelected(VtnNodeCountry node);

    public void setupView() {
        setupCountryAdapter();
    }

    private void setupCountryAdapter() {
        // The adapter starts with an empty list and receives the cards through addNewCards below.
        mAdapter = new VtnCountryV1GridAdapter(mContext, R.layout.vtn_country_tuple_v2, new ArrayList<>()) {
            @Override
            protected void onVtnCardClicked(View view, Object obj, Map<String, String> extra) {
                // Clicks on anything other than a VtnNodeCountry are ignored. A country click
                // selects it first and then hides the chooser.
                if (obj instanceof VtnNodeCountry) {
                    VtnForgotPasswordL3FieldCountry.this.fireOnCountrySelectEvent((VtnNodeCountry)obj);
                    VtnForgotPasswordL3FieldCountry.this.hideCountrySelectionView();
                }
            }
        };
        mVH.mChooseCountryVH.gridview.setAdapter(mAdapter);
        mVH.mChooseCountryVH.gridview.setColumnWidth(GridView.AUTO_FIT);
        mVH.mChooseCountryVH.gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A single stretched column lays the countries out one per row.
        mVH.mChooseCountryVH.gridview.setNumColumns(1);

        List<VtnNodeCountry> cards = mVtnHybridFormWidget.field_countrySelection().getCountryList();

        mAdapter.addNewCards(cards);
    }

    protected abstract void hideCountrySelectionView();
}
