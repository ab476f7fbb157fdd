/*
 * Shows the plan listing page as a ListView filled from JSON widgets that the host activity
 * supplies. onAttach checks the host context for optional provider and handler interfaces.
 * onCreateView inflates the page, and setupVtnLayout builds the adapter before renderWidgets
 * parses each widget into a list item. A PlanListing widget also sets the page title, adds header
 * and footer rows, and may finish the activity. Card clicks come back from the adapter and are
 * turned into navigation URLs that are passed to the host's click handler.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.fragment;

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
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.plan.l2.adapter.VtnPlanListL2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.plan.l2.footer.VtnPlanListL2FooterTupleRender;
import com.jalnelin.theme.app.venus.model.plan.l2.header.VtnPlanListL2HeaderTupleRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridDetailCard;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridHorizontalListing;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridPoster;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectMessageCard;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectPlanCard;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPlanListingL2Fragment  extends Fragment {

    private String TAG = getClass().getSimpleName();

    /**
     * Pending callbacks on this handler are cleared in onDestroyView and each time setupVtnLayout
     * gets past its first three checks.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach; most methods return early while it is null.
     */
    protected Context mContext;

    /**
     * Each of these five is set only if the host context implements that interface. Otherwise it
     * stays null, which turns off the matching feature.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private View mRootView;
    private VtnPlanListingL2FragmentVH mVH;
    /**
     * Set from the last PlanListing widget parsed, and plan card clicks read its action and login
     * URLs.
     */
    private VtnPlanListingWidget mVtnPlanListingWidget;

    private VtnPlanListL2WidgetAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }
        if (mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }
        if (mContext instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) mContext;
        }
        if (mContext instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) mContext;
        }
        if (mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is returned even when setupVtnLayout stops early, and in that case the
        // list gets no adapter.
        mRootView = inflater.inflate(R.layout.vtn_plan_list_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Needs a root view, a context, a widget provider and non-null page data from the page data
     * provider. Any missing piece stops setup before the list is touched.
     */
    private void setupVtnLayout() {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVtnWidgetProvider) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        if (null == mVtnPageDataProvider) {
            return;
        }
        if(null == mVtnPageDataProvider.getPageData()){
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnPlanListingL2FragmentVH();
        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        // The adapter must exist first, because renderWidgets calls reloadWidgetItems on it
        // without a null check.
        setupVtnListAdapter();
        renderWidgets();

    }

    private void setupVtnListAdapter() {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVH) {
            return;
        }

        if (null == mVH.listview) {
            return;
        }

        List<Object> items = new ArrayList<Object>();

        // The adapter starts empty. Its two click hooks route plain card clicks and bundle card
        // clicks to the fragment's handlers.
        mAdapter = new VtnPlanListL2WidgetAdapter(getActivity(), items) {
            @Override
            protected void onVtnCardClicked(View view, Object o, Map<String, String> params) {
                handleVtnCardClick(view, o, params);
            }

            @Override
            protected void onVtnBundleCardClicked(View view, Object o, Map<String, String> params) {
                handleVtnRentBundleCardClick(view, o, params);
            }

        };

        mVH.listview.setAdapter(mAdapter);
    }

    /**
     * Widgets keep their JSON order in the item list. Entries that are not JSON objects, or that
     * have an unknown type, are skipped. For example, a PlanListing holding two plans followed by
     * a MessageWidget gives three items: two plan cards and then one message card.
     */
    private void renderWidgets() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (null == widgets) {
            return;
        }

        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetData = widgets.optJSONObject(i);
            if (null == widgetData) {
                continue;
            }

            // The generic VtnWidget is built only to read the type; each branch parses the same
            // JSON again into its specific widget class.
            VtnBaseWidget widget = new VtnWidget(widgetData);

            /* -- PLAN LIST ITEMS -- */
            if ("PlanListing".equals(widget.getType())) {
                // Every PlanListing widget overwrites this field and adds its own footer row.
                mVtnPlanListingWidget = new VtnPlanListingWidget(widgetData);

                List<VtnNodePlan> plans = mVtnPlanListingWidget.getPlanList();
                if ((null != plans) && (plans.size() > 0)) {
                    for (int x = 0; x < plans.size(); x++) {
                        items.add(new VtnPlanObjectPlanCard(plans.get(x)));
                    }
                }
                setVtnAppPageTitle(mVtnPlanListingWidget);
                addPlanHeaderFooterViews(mVtnPlanListingWidget);
                // This call may finish the activity, yet the loop still goes on and the adapter is
                // still reloaded.
                checkAndClosePageForAdminUser(mVtnPlanListingWidget);
            }

            if ("HybridDetailWidget".equals(widget.getType())) {
                VtnHybridDetailWidget mVtnHybridDetailWidget = new VtnHybridDetailWidget(widgetData);
                items.add(new VtnPlanObjectHybridDetailCard(mVtnHybridDetailWidget));
            }

            if ("HybridHorizontalListing".equals(widget.getType())) {
                VtnHybridBaseWidget mVtnHybridBaseWidget = new VtnHybridBaseWidget(widgetData);
                items.add(new VtnPlanObjectHybridHorizontalListing(mVtnHybridBaseWidget));
            }

            if ("HybridPosterWidget".equals(widget.getType())) {
                VtnHybridBaseWidget mVtnHybridBaseWidget = new VtnHybridBaseWidget(widgetData);
                items.add(new VtnPlanObjectHybridPoster(mVtnHybridBaseWidget));
            }

            if ("MessageWidget".equals(widget.getType())) {
                VtnMessageWidget mVtnMessageWidget = new VtnMessageWidget(widgetData);
                items.add(new VtnPlanObjectMessageCard(mVtnMessageWidget));
            }

        }

        /* -- UPDATE PLANLIST -- */
        mAdapter.reloadWidgetItems(items);
    }

    /**
     * Finishes the hosting activity when the widget reports that the plan page can be skipped.
     */
    private void checkAndClosePageForAdminUser(VtnPlanListingWidget widget) {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVH) {
            return;
        }

        if (null == widget) {
            return;
        }

        if(widget.canSkipPlanPage()){
            if(null!=getActivity()){
                getActivity().finish();
            }
        }
    }

    /**
     * Only VtnNodeUrl items reach the click handler; other items, or a missing handler, drop the
     * click silently.
     */
    private void handleVtnRentBundleCardClick(View view, Object item, Map<String, String> params){
        if (null == item) {
            return;
        }
        if (null != mVtnCardClickHandler){
            if(item instanceof VtnNodeUrl){
                mVtnCardClickHandler.handleVtnCardClick(
                        (VtnNodeUrl)item, params);
            }
        }
    }

    /**
     * Plan items become navigation. A signed-in user is sent to the listing's action URL with
     * planid added to the params, and anyone else goes to its login URL without it. VtnNodeUrl
     * items are passed through unchanged. A null params map is replaced first so that planid can
     * be put into it.
     */
    private void handleVtnCardClick(View view, Object item, Map<String, String> params) {
        if (null == item) {
            return;
        }

        if (null != mVtnCardClickHandler) {

            if (null == params) {
                params = new HashMap<String, String>();
            }

            if(item instanceof VtnNodePlan){
                // Plan clicks need the listing widget for its URLs, so without it they are
                // dropped.
                if (null == mVtnPlanListingWidget) {
                    return;
                }
                VtnUserProfile userProfile = new VtnUserProfile(mContext);

                if(userProfile.isAuth()){
                    params.put("planid", ((VtnNodePlan)item).getPlanId());
                    mVtnCardClickHandler.handleVtnCardClick(
                            mVtnPlanListingWidget.getActionURL(), params);
                }else{
                    mVtnCardClickHandler.handleVtnCardClick(
                            mVtnPlanListingWidget.getLoginURL(), params);
                }
            }
            if(item instanceof VtnNodeUrl){
                mVtnCardClickHandler.handleVtnCardClick(
                        (VtnNodeUrl)item, params);
            }
        }else{
            // With no handler on the host, clicks are only traced.
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    private void setVtnAppPageTitle(final VtnPlanListingWidget mVtnPlanListingWidget) {
        if (null == mVtnPlanListingWidget) {
            return;
        }
        if (null != mVtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPlanListingWidget.getTitle());
        }
    }

    private void addPlanHeaderFooterViews(final VtnPlanListingWidget mVtnPlanListingWidget) {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVH) {
            return;
        }

        if (null == mVtnPlanListingWidget) {
            return;
        }

        // The header row is added only when the widget has header details, while the footer row is
        // always added.
        if (mVtnPlanListingWidget.hasPlanHeaderDetails()) {
            render_header_tuple_plan(mVtnPlanListingWidget);
        }

        render_footer_tuple_plan(mVtnPlanListingWidget);
    }

    private void render_header_tuple_plan(final VtnPlanListingWidget mVtnPlanListingWidget) {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVH) {
            return;
        }

        if (null == mVH.listview) {
            return;
        }

        if (null == mVtnPlanListingWidget) {
            return;
        }

        VtnPlanListL2HeaderTupleRender render =
                new VtnPlanListL2HeaderTupleRender(mContext);
        // The view is inflated against the list for its layout params, rendered, and then added as
        // a list header row.
        View view = render.getCardView(mVH.listview);
        render.renderCardView(view, mVtnPlanListingWidget);
        mVH.listview.addHeaderView(view);
    }

    private void render_footer_tuple_plan(final VtnPlanListingWidget mVtnPlanListingWidget) {
        if (null == mRootView) {
            return;
        }

        if (null == mContext) {
            return;
        }

        if (null == mVH) {
            return;
        }

        if (null == mVH.listview) {
            return;
        }

        if (null == mVtnPlanListingWidget) {
            return;
        }

        VtnPlanListL2FooterTupleRender render =
                new VtnPlanListL2FooterTupleRender(mContext);
        // The footer follows the same steps as the header and is added as a footer row.
        View view = render.getCardView(mVH.listview);
        render.renderCardView(view, mVtnPlanListingWidget);
        mVH.listview.addFooterView(view);
    }


}
