/*
 * Renders a tab selector card. It shows the labels of a hybrid tab widget in a spinner, or in a
 * plain header when there is at most one tab, and loads the target widget of the chosen tab.
 * Choosing a tab stores its action URL in mVtnNodeUrl. The widget then comes from a static map
 * keyed by label plus URL, or from a page fetch whose first widget is cached. renderCardView must
 * run first, since it sets the view holder and tab list that the request methods read. Results
 * reach subclasses through onHybridTabTargetWidgetReceived, and a response is dropped if a newer
 * request has replaced mVtnNodeUrl.
 */
package com.jalnelin.theme.app.venus.model.hybrid.tab;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.data.hybrid.tab.VtnHybridTabData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.tab.VtnHybridTabWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.hybrid.tab.adapter.VtnHybridTabAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnCompositeListHybridTabL1Render extends VtnBaseTupleRender {

    /**
     * Labels shown by the spinner, rebuilt by renderSpinner in tab order, so index i matches entry
     * i of mVtnHybridTabWidgetList.
     */
    private String[] mMenuItems;
    private int mPosition;

    /**
     * Static and public, so every instance writes the same slot; it holds the position last
     * requested by any instance.
     */
    public static int posOfItemSpinnerSelected;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the renderer. It only carries retry runnables, and each clear with null drops all of them.
     */
    private Handler mHandler = new Handler();

    /**
     * Holder of the most recently rendered card. The request and response methods read the spinner
     * through it and stop when it is null.
     */
    private VtnCompositeListHybridTabL1TupleVH mCardVH = null;

    /**
     * Static cache keyed by tab label and request URL and shared by all instances. Nothing here
     * clears it. Tabs with the same label and URL share one entry.
     */
    private static HashMap<String, JSONObject> mHybridTabTargetWidgetList = new HashMap<>();

    /**
     * URL of the latest request. onResult compares against it, and the fetch and its retries read
     * it when they run.
     */
    private VtnNodeUrl mVtnNodeUrl;

    private List<VtnHybridTabData> mVtnHybridTabWidgetList;

    public VtnCompositeListHybridTabL1Render(Context mContext) {
        super(mContext);
    }

    public void renderCardView(View cardView, Object object) {
        if(object instanceof VtnHybridTabWidget) {
            VtnHybridTabWidget mVtnHybridTabWidget = (VtnHybridTabWidget) object;

            // A recycled card view keeps its holder in the tag, so the view lookups below run once
            // per view.
            if(cardView.getTag() instanceof VtnCompositeListHybridTabL1TupleVH)
                this.mCardVH = (VtnCompositeListHybridTabL1TupleVH) cardView.getTag();
            else
                this.mCardVH = null;

            if(this.mCardVH == null) {
                this.mCardVH = new VtnCompositeListHybridTabL1TupleVH();

                this.mCardVH.vtn_menu_spinner = cardView.findViewById(R.id.vtn_menu_spinner);
                this.mCardVH.vtn_dropdown_icon = cardView.findViewById(R.id.vtn_dropdown_icon);
                this.mCardVH.hld_menu_spinner = cardView.findViewById(R.id.hld_menu_spinner);
                this.mCardVH.hld_header_title = cardView.findViewById(R.id.hld_header_title);
                this.mCardVH.header_title = cardView.findViewById(R.id.header_title);

                // Made visible only when the holder is first built; later renders leave these
                // views as they are.
                this.mCardVH.vtn_menu_spinner.setVisibility(View.VISIBLE);
                this.mCardVH.vtn_dropdown_icon.setVisibility(View.VISIBLE);

                cardView.setTag(this.mCardVH);
            }

            // Must run before the adapter is built, because it fills mMenuItems and mPosition.
            // mPosition is 0 when no tab is active.
            renderSpinner(mVtnHybridTabWidget);

            VtnHybridTabAdapter adapter = new VtnHybridTabAdapter(mMenuItems, mContext);

            this.mCardVH.vtn_menu_spinner.setAdapter(adapter);
            // mPosition indexes the adapter built from the same tab list, so it is in range when
            // the list is non-empty.
            this.mCardVH.vtn_menu_spinner.setSelection(this.mPosition);

            // With zero or one tab, the spinner is hidden and the label shows as a header. With
            // zero tabs, no header text is set and no request is made.
            if(mVtnHybridTabWidgetList.size() <= 1) {
                this.mCardVH.hld_menu_spinner.setVisibility(View.GONE);
                this.mCardVH.hld_header_title.setVisibility(View.VISIBLE);

                if(this.mMenuItems.length > 0) {
                    String selectedTabPosition = this.mMenuItems[0];
                    this.mCardVH.header_title.setText(VtnUtils.formatHTMLRaw(selectedTabPosition));
                    // The single-tab case requests directly. With several tabs, this method makes
                    // no direct request and relies on the selection listener below.
                    renderHybridTabFirstResponse(0);
                }

            } else {
                this.mCardVH.hld_menu_spinner.setVisibility(View.VISIBLE);
                this.mCardVH.hld_header_title.setVisibility(View.GONE);
            }

            // A new listener replaces the previous one on every render, and each reported
            // selection requests that tab's widget.
            this.mCardVH.vtn_menu_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                   renderHybridTabFirstResponse(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void renderHybridTabFirstResponse(int position) {
        this.posOfItemSpinnerSelected = position;
        // position comes from the spinner, whose adapter was built from this list, so it indexes
        // the matching tab.
        VtnNodeUrl mVtnNodeUrl = this.mVtnHybridTabWidgetList.get(position).getAction();
        requestForHybridTabTargetWidget(mVtnNodeUrl);
    }

    private void renderSpinner(VtnHybridTabWidget mVtnHybridTabWidget) {

        if(mVtnHybridTabWidget == null)
            return;

        int position = 0;
        this.mVtnHybridTabWidgetList = mVtnHybridTabWidget.getHybridTabList();
        this.mMenuItems = new String[this.mVtnHybridTabWidgetList.size()];
        if(this.mVtnHybridTabWidgetList.size() > 0) {


            for (int index = 0; index < this.mVtnHybridTabWidgetList.size(); index++) {

                VtnHybridTabData mVtnHybridTabData = this.mVtnHybridTabWidgetList.get(index);
                this.mMenuItems[index] = this.mVtnHybridTabWidgetList.get(index).getLabel();

                if(this.mVtnHybridTabWidgetList.get(index).isActive())
                {
                    VtnLog.trace("SELECTED TAB ITEM: "+mVtnHybridTabData.getLabel());
                    position = index;
                }
            }
            // Only assigned when there is at least one tab; otherwise mPosition keeps its earlier
            // value.
            this.mPosition = position;
        }
    }

    /**
     * Receives either a cached widget or the first widget of a fresh response, which can be null.
     */
    protected abstract void onHybridTabTargetWidgetReceived(JSONObject jsonObject);

    /**
     * Returns without fetching if the URL, the cache or the holder is null. The cache is looked up
     * by the label of the spinner's current selection and the URL, not by the position that produced
     * mVtnNodeUrl.
     */
    public void requestForHybridTabTargetWidget(VtnNodeUrl mVtnNodeUrl){

        if(mVtnNodeUrl == null)
            return;

        if(this.mHybridTabTargetWidgetList == null)
            return;

        if(this.mCardVH == null)
            return;

        this.mVtnNodeUrl = mVtnNodeUrl;
        int selectedItemTabPosition = this.mCardVH.vtn_menu_spinner.getSelectedItemPosition();
        String label = this.mVtnHybridTabWidgetList.get(selectedItemTabPosition).getLabel();
        // An empty label ends the request with no fetch and no callback.
        if(VtnUtils.isEmptyStr(label))
            return;
        // The cache key is plain concatenation: label S1, data URL /p and params a=1 give S1/pa=1.
        label = label + mVtnNodeUrl.getDataURL() + mVtnNodeUrl.getUrlParams();

        VtnLog.trace("HashMap size "+this.mHybridTabTargetWidgetList.size());
        VtnLog.trace("Contains key "+this.mHybridTabTargetWidgetList.containsKey(label));

        // An empty map and a missing key both lead to a fetch. Only a hit skips the network and
        // calls the subclass right away.
        if(this.mHybridTabTargetWidgetList.size() > 0) {

            if (!this.mHybridTabTargetWidgetList.containsKey(label)) {
                fetchSelectedHybridTabTargetWidget();
            } else {
                onHybridTabTargetWidgetReceived(this.mHybridTabTargetWidgetList.get(label));
            }

        } else {
            VtnLog.trace("Fetch response from the server");
            fetchSelectedHybridTabTargetWidget();
        }
    }

    /**
     * Fetches the page at the current mVtnNodeUrl with its URL params; the response is handled
     * only when it still belongs to the latest request.
     */
    private void fetchSelectedHybridTabTargetWidget() {

        if (mContext == null)
            return;

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchSelectedHybridTabTargetWidget();
                }
            }, 2000);
        }

        mHandler.removeCallbacksAndMessages(null);

        // Captured so onResult can tell whether another request replaced mVtnNodeUrl in the
        // meantime. The check is by reference, so an equal but new VtnNodeUrl object also counts
        // as replaced.
        final VtnNodeUrl requestedUrl = mVtnNodeUrl;
        new GetPageData(mContext) {

            @Override
            protected void onResult(JSONObject jsonObject) {
                if (requestedUrl == VtnCompositeListHybridTabL1Render.this.mVtnNodeUrl)
                    handleOnRefreshSeasonResponse(jsonObject);
            }

            @Override
            protected void onError() {
                // Retries every 2000 ms only while the network is down, and an error with the
                // network available is dropped. The retry reads mVtnNodeUrl when it runs, so it
                // fetches whatever tab is current then.
                if (!VtnUtils.isNetworkAvailable(mContext)) {
                    VtnLog.trace("Error response");

                    VtnCompositeListHybridTabL1Render.this.mHandler.removeCallbacksAndMessages(null);

                    VtnCompositeListHybridTabL1Render.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchSelectedHybridTabTargetWidget();
                        }
                    }, 2000);
                }
            }
        }.setUrlParams(mVtnNodeUrl.getUrlParams()).
                fetch(mVtnNodeUrl.getDataURL());
    }

    private void handleOnRefreshSeasonResponse(JSONObject pageData) {
        if(this.mContext == null)
            return;

        if(this.mCardVH == null)
            return;

        // A reply without a response object, or without widgets, is dropped with no caching and no
        // callback.
        JSONObject mResponseData = pageData.optJSONObject("response");
        if(mResponseData == null)
            return;

        JSONArray mJSONArrayForWidgets = new VtnPageData(mResponseData).getWidgets();
        // The label comes from the spinner's selection when the response arrives, and the cache
        // entry is stored under that label and the request URL.
        int selectedItemTabPosition = this.mCardVH.vtn_menu_spinner.getSelectedItemPosition();
        String label = this.mVtnHybridTabWidgetList.get(selectedItemTabPosition).getLabel()
                + mVtnNodeUrl.getDataURL() + mVtnNodeUrl.getUrlParams();

        if(mJSONArrayForWidgets == null)
            return;

        // Only the first widget is cached and passed on. optJSONObject returns null for an empty
        // array or a non-object entry, and that null is stored and delivered too.
        JSONObject jsonObject = mJSONArrayForWidgets.optJSONObject(0);
        this.mHybridTabTargetWidgetList.put(label, jsonObject);
        onHybridTabTargetWidgetReceived(jsonObject);
    }
}
