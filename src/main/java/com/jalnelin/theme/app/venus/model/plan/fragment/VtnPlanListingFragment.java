/*
 * Shows the page's plan list. When its view is created, it finds the first widget of type
 * PlanListing among the widgets the host supplies. It loads that widget's plans into a ListView
 * adapter, adds header and footer rows, and turns plan card clicks into URL requests. The host
 * context, cached in onAttach, provides widgets, page data, the page title and click handling
 * through the interfaces it implements. Any interface it lacks leaves a null field, and the steps
 * needing it return early. mVtnPlanListingWidget is the shared state that most steps read.
 */
package com.jalnelin.theme.app.venus.model.plan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.plan.adapter.list.VtnPlanListWidgetAdapter;
import com.jalnelin.theme.app.venus.model.plan.footer.VtnPlanListFooterTupleRender;
import com.jalnelin.theme.app.venus.model.plan.header.VtnPlanListHeaderTupleRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPlanListingFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();

    protected Context mContext;
    /**
     * Bound to the thread that creates the fragment; its queue is cleared on each layout setup and
     * when the view is destroyed.
     */
    private Handler mHandler = new Handler();
    private View mRootView;

    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnPlanListingFragmentVH mVH;

    /**
     * Stays null when no PlanListing widget exists, in which case setupVtnLayout hides the root
     * view and stops.
     */
    private VtnPlanListingWidget mVtnPlanListingWidget;
    private VtnPlanListWidgetAdapter mAdapter;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }

        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
        }

        if(context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if(context instanceof VtnCardClickHandler){
            mVtnCardClickHandler = (VtnCardClickHandler)context;
        }

        if(context instanceof VtnNavUrlHandler){
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the widget array in order and keeps the first entry whose type is PlanListing. For
     * example, given [null, Banner, PlanListing, PlanListing], index 0 is skipped as null, index 1
     * by type, and index 2 is used. A null array, or no match, leaves the field as it was.
     */
    private void getPlanListingWidget() {

        JSONArray widgets = mVtnWidgetProvider.getWidgets();

        if (widgets == null) {
            return;
        }

        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            if (widget == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(widget);
            // Calling equals on the literal avoids a NullPointerException when the widget reports
            // no type.
            if ("PlanListing".equals(vtnWidget.getType())==false) {
                continue;
            }

            mVtnPlanListingWidget = new VtnPlanListingWidget(widget);
            // Breaking here makes the first match win over any later PlanListing widgets.
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_plan_list_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout(){
        if (mRootView == null) {
            return;
        }

        if(mContext==null){
            return;
        }

        if(mVtnWidgetProvider==null){
            return;
        }

        // Clears earlier queued work before a new render so stale callbacks cannot act on the
        // fresh views.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider==null){
            return;
        }

        if(mVtnPageDataProvider.getPageData()==null){
            return;
        }

        getPlanListingWidget();
        if (mVtnPlanListingWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        VtnLog.trace("" + mVtnPlanListingWidget.getWidgetJSONObject());

        mVH = new VtnPlanListingFragmentVH();
        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        // The adapter must exist before renderPlanList, which calls mAdapter without a null check.
        setupVtnListAdapter();

        renderPlanList(mVtnPlanListingWidget);
        // Header and footer are added only after the adapter is set and loaded, following the
        // list's own setup.
        addPlanHeaderFooterViews();

        renderVtnLayout();
        setupVtnListeners();
    }

    private void setupVtnListAdapter(){

        if(mRootView==null){
            return;
        }

        if(mContext==null){
            return;
        }

        if (mVH==null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        // The adapter starts empty; plans arrive later through reloadWidgetItems in
        // renderPlanList.
        List<Object> nodes = new ArrayList<Object>();
        mAdapter =
                new VtnPlanListWidgetAdapter(getActivity(), nodes){

                    // Routes each card click from the adapter to the fragment, where the widget's
                    // URLs are available.
                    @Override
                    protected void onVtnCardClicked(View view, Object node, Map<String,String> params) {
                        handleVtnCardClick(view, node, params);
                    }
                };

        mVH.listview.setAdapter(mAdapter);
        // The page title comes from the widget and is set only when the host implements the
        // metadata provider.
        if(mVtnAppPageMetaDataProvider!=null){
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPlanListingWidget.getTitle());
        }
    }

    private void renderPlanList(VtnPlanListingWidget widget) {
        if (widget == null) {
            return;
        }

        List<VtnNodePlan> planList = widget.getPlanList();
        // Replaces the adapter's items with the widget's plan list in one call.
        mAdapter.reloadWidgetItems(planList);
    }

    private void handleVtnCardClick(View view, Object nodePlan, Map<String, String> params){
        if (mVtnPlanListingWidget == null) {
            return;
        }

        if (mVtnCardClickHandler==null) {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
            return;
        }

        // A fresh map lets the plan id be added even when the adapter passed no parameters.
        if(params==null){
            params = new HashMap<String, String>();
        }

        // Clicks on anything other than a VtnNodePlan are ignored.
        if (nodePlan instanceof VtnNodePlan) {
            VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
            // A signed-in user gets the widget's action URL with planid added, so a click on plan
            // 42 sends planid=42. Otherwise the login URL is sent, with params unchanged and no
            // plan id.
            if (mVtnUserProfile.isAuth()) {
                params.put("planid", ((VtnNodePlan) nodePlan).getPlanId());
                mVtnCardClickHandler.handleVtnCardClick(mVtnPlanListingWidget.getActionURL(), params);
            } else {
                mVtnCardClickHandler.handleVtnCardClick(mVtnPlanListingWidget.getLoginURL(), params);
            }
        }
    }

    private void addPlanHeaderFooterViews() {

        if(mRootView == null){
            return;
        }

        if(mContext==null){
            return;
        }

        if(mVH==null){
            return;
        }

        if(mVtnPlanListingWidget==null){
            return;
        }

        // The header row is optional and depends on the widget's header details, while the footer
        // row is always added.
        if (mVtnPlanListingWidget.hasPlanHeaderDetails()) {
            render_header_tuple_plan();
        }

        render_footer_tuple_plan();
    }

    private void render_header_tuple_plan() {
        if (mRootView == null) {
            return;
        }

        if(mContext==null){
            return;
        }

        if (mVH==null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        // A new renderer is created per call; it builds the view against the list view, and then
        // fills it from the widget.
        VtnPlanListHeaderTupleRender mPlanHeaderTupleListTypeRender = new VtnPlanListHeaderTupleRender(mContext);

        View headerView = mPlanHeaderTupleListTypeRender.getCardView(mVH.listview);
        mPlanHeaderTupleListTypeRender.renderCardView(headerView, mVtnPlanListingWidget);

        // addHeaderView places the row above all adapter items, so it scrolls with the list but is
        // not one of the plans.
        mVH.listview.addHeaderView(headerView);
    }

    private void render_footer_tuple_plan() {
        if (mRootView == null) {
            return;
        }

        if(mContext==null){
            return;
        }

        if (mVH==null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        VtnPlanListFooterTupleRender mPlanFooterTupleListTypeRender = new VtnPlanListFooterTupleRender(mContext);
        View footerView = mPlanFooterTupleListTypeRender.getCardView(mVH.listview);
        mPlanFooterTupleListTypeRender.renderCardView(footerView, mVtnPlanListingWidget);

        // addFooterView places the row below every plan item.
        mVH.listview.addFooterView(footerView);
    }

    private void renderVtnLayout() { }
    private void setupVtnListeners() {}
}
