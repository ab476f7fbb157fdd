/*
 * Loads and shows a top navigation menu. In onCreate, if the config allows a top menu, the menu is
 * fetched at once when VtnTopMenuAPI has a cache. Otherwise a listener is registered on the
 * prefetch cache controller, which starts a prefetch unless one is pending. fetchTopMenu retries
 * every 4000 ms while offline or after an API error. On success it reads the base config, calls
 * the API, stores fresh responses for caching, and unwraps the response to a "TopMenu" widget.
 * Both onCreateView and the data path call renderMenuLinks, so whichever runs second draws the
 * links. Each link routes through VtnRouter or the host's VtnNavUrlHandler and is highlighted when
 * its page matches the current activity's route.
 */
package com.jalnelin.theme.app.venus.model.topMenu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.hybrid.link.VtnHybridLinkCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.preFetchCache.VtnPreFetchCacheController;
import com.jalnelin.theme.app.venus.api.topMenu.VtnTopMenuAPI;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppTopMenuFragment extends Fragment {

    /**
     * Prefix for every trace line this fragment logs.
     */
    private final String TAG = "VTN_CACHE: TopMenu: ";
    /**
     * Set only if the host implements VtnNavUrlHandler; links without a route use it.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    /**
     * Runs delayed retries. Each retry clears the queue before posting, so at most one retry is
     * pending.
     */
    private final Handler mHandler = new Handler();
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is taken in onCreate and held until onDestroy; every async callback checks
        // it for null before going on.
        mContext = getContext();
        // When the config says no top menu, nothing is fetched and the menu holders stay empty.
        if (VtnBaseApiConfig.canShowTopMenuYN(mContext)) {
            checkAndExecuteTopMenuAPI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        // Later callbacks see the null context and stop, and any queued retry is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void checkAndExecuteTopMenuAPI() {

        VtnLog.trace(TAG + "checkAndExecuteTopMenuAPI");

        boolean isCachedDataAvailable = VtnTopMenuAPI.isCacheAvailable(mContext);
        VtnLog.trace(TAG + "isCachedDataAvailable: " + isCachedDataAvailable);

        if (isCachedDataAvailable) {
            fetchTopMenu();
        } else {
            VtnPreFetchCacheController mVtnPreFetchCacheController =
                VtnPreFetchCacheController.getInstance(mContext);

            // The listener is registered before any prefetch is triggered. A prefetch is started
            // here only when the controller reports none pending.
            mVtnPreFetchCacheController.addOnCacheReadyListener(new Runnable() {

                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }

                    fetchTopMenu();
                }
            });

            if (mVtnPreFetchCacheController.isRequestPending()) {
                // Do Nothing ...
            } else {
                mVtnPreFetchCacheController.checkAndTriggerPreFetchCatchAPI();
            }
        }
    }


    private void fetchTopMenu() {

        if (!(VtnUtils.isNetworkAvailable(mContext))) {

            // Clearing first keeps repeated offline checks from stacking retries; the next attempt
            // comes 4000 ms later.
            mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }

                    fetchTopMenu();
                }
            }, 4000);

            return;
        }

        // The base config is loaded first; the API is then called with the top menu URL taken from
        // it.
        VtnBaseApiConfig.getConfig(
            mContext,
            new VtnBaseApiConfig.OnBaseApiConfig() {

                @Override
                public void onConfig(VtnBaseApiConfig config) {

                    if (mContext == null) {
                        return;
                    }


                    new VtnTopMenuAPI(mContext) {

                        @Override
                        protected void onResult(JSONObject rawData) {

                            if (mContext == null) {
                                return;
                            }

                            // Only responses that did not come from the cache are written back to
                            // it, so cached data is not stored again.
                            if (!(isAPIDataServedFromCache())) {
                                VtnTopMenuAPI.__populateRawDataFromAPIForCache(
                                    mContext,
                                    rawData
                                );
                            }

                            VtnAppTopMenuFragment.this.loadTopMenuWidget(rawData);
                        }

                        @Override
                        protected void onError() {

                            // Same pattern as the offline case: the call is retried every 4000 ms
                            // with no limit, as long as mContext is set.
                            VtnAppTopMenuFragment.this.mHandler.removeCallbacksAndMessages(null);

                            VtnAppTopMenuFragment.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return;
                                    }

                                    VtnAppTopMenuFragment.this.fetchTopMenu();
                                }
                            }, 4000);

                        }
                    }.fetch(
                        VtnBaseApiConfig.getTopMenuURL(mContext)
                    );

                }
            }
        );
    }

    /**
     * Accepts two shapes: {"response":{"data":{"widget":…}}}, or {"data":{"widget":…}} at the top
     * level, which is used when "response" is not an object. Any missing level ends the method
     * quietly.
     */
    private void loadTopMenuWidget(JSONObject rawData) {

        if (mContext == null) {
            return;
        }

        if (rawData == null) {
            return;
        }

        JSONObject responseData = rawData.optJSONObject("response");
        if ((responseData == null) && rawData.has("data")) {
            responseData = rawData;
        }

        if (responseData == null) {
            return;
        }

        JSONObject data = responseData.optJSONObject("data");
        if (data == null) {
            return;
        }

        JSONObject widget = data.optJSONObject("widget");
        if (widget == null) {
            return;
        }

        parseWidget(widget);
    }

    private void parseWidget(JSONObject widget) {
        if (widget == null) {
            return;
        }

        // A switch on a String needs getType to be non-null; types other than "TopMenu" are only
        // logged.
        VtnWidget mVtnWidget = new VtnWidget(widget);
        String widgetType = mVtnWidget.getType();
        switch (widgetType) {

            case "TopMenu":
                setupVtnTopMenuItems(
                    mVtnWidget
                );
            break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
        }
    }

    /**
     * Shared between the network path and onCreateView, so links can be rendered once both the
     * data and the view exist.
     */
    private VtnWidget mVtnTopMenuWidget;
    private void setupVtnTopMenuItems(VtnWidget mTopMenuWidget) {

        if (mTopMenuWidget == null) {
            return;
        }

        // If the view is not created yet, renderMenuLinks returns on a null mVH, and onCreateView
        // renders from this field later.
        mVtnTopMenuWidget = mTopMenuWidget;
        renderMenuLinks();
    }


    //-----------------------------------------------------------------------------
    // Init Page for top menu

    private View mRootView;
    private VtnTopMenuVH mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_app_bar_top_menu, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {

        if (mRootView == null) {
            return;
        }

        // A new holder is built on each view creation; if the widget has already arrived, the
        // links are drawn right away.
        mVH = new VtnTopMenuVH();
        mVH.top_menu_horizontal_scrollView = mRootView.findViewById(R.id.top_menu_horizontal_scrollView);
        mVH.vtn_top_menu_view_hld = mRootView.findViewById(R.id.vtn_top_menu_view_hld);
        mVH.vtn_top_menu_scrollable_view_hld = mRootView.findViewById(R.id.vtn_top_menu_scrollable_view_hld);

        renderMenuLinks();
    }

    /**
     * Reads primaryTopMenu.data.cards. A missing path or an empty array returns before the holders
     * are cleared, so any links already shown stay.
     */
    private void renderMenuLinks() {

        if (mVH == null) {
            return;
        }

        if (mVtnTopMenuWidget == null) {
            return;
        }

        JSONObject cards = mVtnTopMenuWidget.getJSONObject(
            mVtnTopMenuWidget.getData(),
            "primaryTopMenu"
        );
        if (cards == null) {
            return;
        }

        JSONObject cardData = cards.optJSONObject("data");
        if (cardData == null) {
            return;
        }

        JSONArray cardsArray = cardData.optJSONArray("cards");
        if (cardsArray == null) {
            return;
        }

        if (cardsArray.length() <= 0) {
            return;
        }

        // Remove Existing Child
        if (mVH.vtn_top_menu_view_hld != null) {
            mVH.vtn_top_menu_view_hld.removeAllViews();
        }

        if (mVH.vtn_top_menu_scrollable_view_hld != null) {
            mVH.vtn_top_menu_scrollable_view_hld.removeAllViews();
        }

        // With more than two cards the scrollable row is used; for example, three cards show the
        // scroll view and two show the fixed row.
        int mMenuCount = cardsArray.length();
        VtnLog.debug("DEBUG: mMenuCount: " + mMenuCount);

        // Check menu Count.
        if (mMenuCount > 2) {
            mVH.vtn_top_menu_view_hld.setVisibility(View.GONE);
            mVH.top_menu_horizontal_scrollView.setVisibility(View.VISIBLE);
        } else {
            mVH.vtn_top_menu_view_hld.setVisibility(View.VISIBLE);
            mVH.top_menu_horizontal_scrollView.setVisibility(View.GONE);
        }

        for (int i = 0 ; i < cardsArray.length(); i++) {

            JSONObject menuItem = cardsArray.optJSONObject(i);
            // Only VtnHybridLinkCardData items are drawn; other cards are skipped but still
            // counted in mMenuCount.
            Object cardDataObj = VtnCardData.getCardDataObj(menuItem);

            if (cardDataObj == null) {
                continue;
            }

            if (cardDataObj instanceof VtnHybridLinkCardData) {
                addTopMenuLink(
                    (VtnHybridLinkCardData) cardDataObj,
                    i,
                    mMenuCount
                );
            }
        }
    }

    /**
     * Builds one link, picks its holder by the same more-than-two rule, sets up the touch routing
     * and the selected styling, and adds it last.
     */
    private void addTopMenuLink(VtnHybridLinkCardData mVtnHybridLinkCardData, int currIndex, int menuCount) {

        ViewGroup parentViewHld;
        if (menuCount > 2) {
            parentViewHld = mVH.vtn_top_menu_scrollable_view_hld;
        } else {
            parentViewHld = mVH.vtn_top_menu_view_hld;
        }

        View itemView = LayoutInflater.from(getActivity()).inflate(
            R.layout.vtn_top_menu_item,
            parentViewHld,
            false
        );

        LinearLayout view_hld = itemView.findViewById(R.id.view_hld);
        TextView textView = itemView.findViewById(R.id.text);
        View underline = itemView.findViewById(R.id.selected_line);

        textView.setText(
            VtnUtils.formatHTML(mVtnHybridLinkCardData.getLabel())
        );

        // Check menu Count.
        if (menuCount <= 2) {
            // Width 0 with weight 1 gives each of the one or two fixed links an equal share of the
            // row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.width = 0;
            layoutParams.weight = 1;

            view_hld.setLayoutParams(layoutParams);
        }

        itemView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        itemView.setOnTouchListener(
            VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Routed links go through VtnRouter, first checkAndConsumableAction and then
                    // routeNavUrl; other links are passed to the host handler if there is one.
                    if (mVtnHybridLinkCardData.getPrimary().hasRoute()) {

                        VtnRouter.checkAndConsumableAction(
                            mContext,
                            mVtnHybridLinkCardData
                        );

                        VtnRouter.routeNavUrl(
                            mContext,
                            mVtnHybridLinkCardData.getPrimary(),
                            null
                        );
                    } else {
                        if (mVtnNavUrlHandler != null) {
                            mVtnNavUrlHandler.triggerNavUrl(
                                mVtnHybridLinkCardData.getPrimary(),
                                null
                            );
                        }
                    }

                    // Returns false to the wrapping listener from getTouchUpListener.
                    return false;
                }
            })
        );

        // Resets the link to the unselected look before the selection check.
        underline.setVisibility(View.GONE);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

        // The selected link gets the underline, bold text and focus.
        if (isMenuSelected(mVtnHybridLinkCardData.getPrimary().getRoute().getPage(), currIndex)) {

            underline.setVisibility(View.VISIBLE);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.requestFocus();

        } else {
            underline.setVisibility(View.GONE);
            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
            // Unselected text uses the low-emphasis colour; selected text keeps the layout's
            // colour.
            textView.setTextColor(
                mContext.getResources().getColor(R.color.vtss_on_surface_emphasis_low)
            );
        }

        parentViewHld.addView(itemView);
    }

    /**
     * Compares the link's page key with the page identifier routed from the activity's intent,
     * ignoring case, so "Home" matches "home".
     */
    private boolean isMenuSelected(String pageKey, int currIndex) {

        if (pageKey.equalsIgnoreCase(
            new VtnRouter(
                VtnRouter.getRouteDataFromActivityIntent(getActivity())
            ).getPageIdentifier()
        )) {
            return true;
        }else {
            return false;
        }
    }
}
