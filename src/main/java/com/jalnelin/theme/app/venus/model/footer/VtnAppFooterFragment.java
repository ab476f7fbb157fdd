/*
 * Builds a footer navigation bar inside a fragment. On creation it makes sure footer data can be
 * read, waiting on the shared pre-fetch cache controller when no cache is available. It then loads
 * the base API config and fetches the footer menu URL through VtnFooterAPI, retrying every 4
 * seconds while offline or after an error. A "FooterMenu" widget from the response is stored, and
 * its link cards are inflated into the holder view. Data can arrive before or after onCreateView,
 * so both paths call renderMenuLinks, which draws only when both the holder and the widget exist.
 * mContext works as an alive flag: onDestroy nulls it and every async callback checks it first.
 */
package com.jalnelin.theme.app.venus.model.footer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.venus.api.footer.VtnFooterAPI;
import com.jalnelin.theme.app.venus.api.preFetchCache.VtnPreFetchCacheController;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppFooterFragment extends Fragment {

    /**
     * Prefix for the trace logs written along the fetch path.
     */
    private final String TAG = "VTN_CACHE: Footer: ";
    /**
     * Widget from the last "FooterMenu" response. It stays null until data arrives, and
     * renderMenuLinks does nothing while it is null.
     */
    private VtnWidget mVtnFooterMenuWidget;
    /**
     * Container that footer items are added to. It is set from mRootView in setupVtnLayout, so it
     * is null before onCreateView.
     */
    private ViewGroup mFooterMenuHld;
    private View mRootView;
    /**
     * Set in onCreate and cleared in onDestroy. Every async callback returns early when it is
     * null, so no work runs after the fragment is destroyed.
     */
    private Context mContext;
    /**
     * The one handler used for retry posts. Each retry clears its pending callbacks first, so only
     * one retry is queued at a time, and onDestroy clears whatever is left.
     */
    private final Handler mHandler = new Handler();
    /**
     * Host callback, set only when the attached context implements VtnNavUrlHandler. While it is
     * null, touching an item that has no route does nothing.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * Route page of the item highlighted in the last render. A touch on a media-page item whose
     * page equals this value is ignored, so the open page is not pushed again.
     */
    private String mLKSelectedPageName = "";
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // The fetch starts before the view exists. A result that comes back early is kept in
        // mVtnFooterMenuWidget and drawn once onCreateView runs.
        checkAndExecuteFooterMenuAPI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the context makes any network, config or cache callback still in flight return
        // without touching views.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches at once when VtnFooterAPI reports a cache. Otherwise it defers the fetch until the
     * pre-fetch cache controller signals that it is ready.
     */
    private void checkAndExecuteFooterMenuAPI() {
        VtnLog.trace(TAG + "checkAndExecuteFooterMenuAPI");
        boolean isCachedDataAvailable = VtnFooterAPI.isCacheAvailable(
                mContext
        );
        VtnLog.trace(TAG + "isCachedDataAvailable: " + isCachedDataAvailable);
        if (isCachedDataAvailable) {
            fetchFooterMenu();
        } else {
            VtnPreFetchCacheController vtnPreFetchCacheController = VtnPreFetchCacheController.getInstance(
                    mContext
            );
            // The listener is registered before any pre-fetch is triggered, so the ready signal
            // from that request can reach it. It checks mContext again because the cache may
            // become ready after the fragment is gone.
            vtnPreFetchCacheController.addOnCacheReadyListener(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(mContext == null) return;
                            fetchFooterMenu();
                        }
                    }
            );
            // A new pre-fetch request is started only when none is pending, so a second waiting
            // fragment reuses the request already in flight.
            if(!vtnPreFetchCacheController.isRequestPending()) {
                vtnPreFetchCacheController.checkAndTriggerPreFetchCatchAPI();
            }
        }
    }

    /**
     * When offline, it reschedules itself every 4000 ms until the network returns or the fragment
     * is destroyed. When online, it gets the base API config asynchronously and fetches the footer
     * URL inside that callback.
     */
    private void fetchFooterMenu() {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing pending callbacks before posting keeps a single retry chain. Without this,
            // repeated calls would stack parallel retries.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(mContext == null) return;
                            fetchFooterMenu();
                        }
                    },
                    4000
            );
            return;
        }

        // The config has to be loaded first because the footer URL is read from
        // VtnBaseApiConfig.getFooterMenuURL inside this callback.
        VtnBaseApiConfig.OnBaseApiConfig mOnBaseApiConfig = new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
                if(mContext == null) return;

                (new VtnFooterAPI(mContext) {
                    @Override
                    protected void onResult(JSONObject result) {
                        if (mContext == null) return;
                        // Only responses that came from the network are written to the cache.
                        // Responses already served from the cache skip that step.
                        if (!this.isAPIDataServedFromCache()) {
                            /***
                             * API Data has been received.
                             * Handle caching data for future use.
                             * Cache data without postdelay
                             */
                            VtnFooterAPI.__populateRawDataFromAPIForCache(mContext, result);
                        }
                        loadFooterMenuWidget(result);
                    }

                    // Retries the whole fetch after 4 seconds, using the same single-chain rule as
                    // the offline path. The queued runnable still checks mContext.
                    @Override
                    protected void onError() {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mContext == null) return;
                                        fetchFooterMenu();
                                    }
                                },
                                4000
                        );
                    }
                }).fetch(
                        VtnBaseApiConfig.getFooterMenuURL(mContext)
                );
            }
        };
        VtnBaseApiConfig.getConfig(mContext, mOnBaseApiConfig);
    }

    /**
     * Accepts two shapes. One is {"response": {page}}; the other is a page object at the top level
     * that has a "data" key. For example, {"data": ...} with no "response" is used as is, while
     * {"foo": 1} returns and draws nothing.
     */
    private void loadFooterMenuWidget(final JSONObject jfoot) {
        if (mContext == null) return;

        if (jfoot == null) return;

        JSONObject pageRoot = jfoot.optJSONObject("response");
        if (pageRoot == null) {
            if (!jfoot.has("data")) return;
            pageRoot = jfoot;
        }

        // The page data supplies the widget JSON. If there is no widget, the footer keeps whatever
        // it showed before.
        final VtnPageData pageData = new VtnPageData(pageRoot);
        final JSONObject jwidget = pageData.getWidget();
        if (jwidget == null) return;

        parseWidget(jwidget);
    }

    private void parseWidget(JSONObject jwidget) {
        if (jwidget == null) return;

        VtnWidget mWidget = new VtnWidget(jwidget);

        // Only "FooterMenu" widgets are drawn. Any other type is logged and ignored, and the
        // previously stored widget stays in place.
        switch (mWidget.getType()) {
            case "FooterMenu":
                setupVtnFooterMenuItems(mWidget);
                break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mWidget.getType());
                break;
        }
    }

    private void setupVtnFooterMenuItems(final VtnWidget mWidget) {
        // Stored before rendering so that onCreateView can draw it later if the view does not
        // exist yet.
        mVtnFooterMenuWidget = mWidget;
        renderMenuLinks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the view that is returned.
        mRootView = inflater.inflate(
                R.layout.vtn_app_bar_footer,
                container,
                false
        );
        // Covers the case where footer data arrived before the view was created.
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) return;

        mFooterMenuHld = mRootView.findViewById(R.id.vtn_footer_view_hld);

        renderMenuLinks();
    }

    /**
     * Called from both the data path and the view path. A missing or empty "links" array returns
     * before clearing, so items already shown stay on screen.
     */
    private void renderMenuLinks() {
        if (mFooterMenuHld == null) return;

        if (mVtnFooterMenuWidget == null) return;

        final JSONArray jcards = mVtnFooterMenuWidget.getJSONArrayDataItem(
                "links"
        );
        if (jcards == null) return;
        if (jcards.length() <= 0) return;

        // Clears the holder before re-adding items, so the second of the two render calls does not
        // duplicate them.
        if (mFooterMenuHld != null) mFooterMenuHld.removeAllViews();

        for (int i = 0; i < jcards.length(); i++) {
            final JSONObject jcard = jcards.optJSONObject(i);
            // Links keep their JSON order. Entries that give no card data, or that are not link
            // cards, are skipped.
            Object mCardData = VtnCardData.getCardDataObj(jcard);
            if (mCardData == null) continue;

            if (mCardData instanceof VtnLinkCardData) {
                addFooterMenuLink((VtnLinkCardData) mCardData);
            }
        }
    }

    /**
     * Inflates an item using the holder as layout parent without attaching it. It sets the icon
     * glyph and title, wires touch handling, applies the selected highlight, and then appends the
     * item.
     */
    private void addFooterMenuLink(final VtnLinkCardData mVtnLinkCardData) {
        final View view = LayoutInflater.
                from(getActivity()).
                inflate(R.layout.vtn_footer_item, mFooterMenuHld, false);
        final int menuStringRes = getVtnMenuStringResId(mVtnLinkCardData);

        final com.jalnelin.app.view.VtnFontIcon titleView =
                view.findViewById(R.id.icon);

        final TextView titleTextView =
                view.findViewById(R.id.text);

        // A boolean resource decides whether the icon uses the OTT font. If it is false, the view
        // keeps its default font.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_footer_font_version_v2)) {
            titleView.setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
        }
        // The icon is drawn as text from the string resource chosen by getVtnMenuStringResId.
        titleView.setText(menuStringRes);
        titleTextView.setText(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));

        // The real action runs in the touch listener passed to VtnUtils.getTouchUpListener; the
        // click listener comes from VtnUtils.getDummyOnClickListener.
        view.setOnClickListener(VtnUtils.getDummyOnClickListener());
        view.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean isRoutableItem = false;
                                // Items with a route go through VtnRouter. Items without one hand
                                // the raw nav URL to the host activity.
                                if (mVtnLinkCardData.getNavURL().hasRoute()) {
                                    //*****Logic for NavUrl object if Route Object is present*//

                                    switch (mVtnLinkCardData.getNavURL().getRoute().getPage()) {
                                        // For these four pages a touch is ignored when the page
                                        // equals mLKSelectedPageName. For example, with
                                        // "live_page" selected, touching the live item does
                                        // nothing, while a "video_page" item still routes. Every
                                        // other page always routes, even when it is the selected
                                        // one.
                                        case "live_page":
                                        case "movie_page":
                                        case "video_page":
                                        case "video_list_page":
                                            // Do not re-route to the page that is already selected
                                            if(!(mLKSelectedPageName.equals(mVtnLinkCardData.getNavURL().getRoute().getPage())))
                                                isRoutableItem = true;
                                            break;
                                        default:
                                            isRoutableItem = true;
                                            break;
                                    }

                                    // A routable item first goes through
                                    // VtnRouter.checkAndConsumableAction and is then routed with
                                    // routeNavUrl. Both calls receive the fragment context.
                                    if (isRoutableItem) {
                                        //*****Logic for triggered action only when it is Consumable*//
                                        VtnRouter.checkAndConsumableAction(mContext, mVtnLinkCardData);
                                        VtnRouter.routeNavUrl(mContext, mVtnLinkCardData.getNavURL(), null);
                                    }
                                } else {
                                /*//*****Logic for normal NavUrl object*/
                                    if(mVtnNavUrlHandler != null) {
                                        // Before the nav URL is handed to the host, the formatted
                                        // title and icon resource are recorded in static
                                        // VtnFooterUtils fields. This happens only when a handler
                                        // exists.
                                        VtnFooterUtils.setLastClickedMenuName(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));
                                        VtnFooterUtils.setLastClickedMenuStringRes(menuStringRes);
                                        mVtnNavUrlHandler.triggerNavUrl(mVtnLinkCardData.getNavURL().
                                                getNavURL(), null);
                                    }
                                }

                                // Returns false, so the inner listener never reports the event as
                                // consumed.
                                return false;
                            }
                        }
                )
        );

         // Highlights the item and records its page as selected. Since this runs inside the render
         // loop, the last matching item sets mLKSelectedPageName.
         if(isMenuSelected(menuStringRes, mVtnLinkCardData.getNavURL().getRoute().getPage())) {
             mLKSelectedPageName = mVtnLinkCardData.getNavURL().getRoute().getPage();
             view.setBackgroundResource(R.drawable.vtn_theme_footer_selected_bg);
             titleView.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
             titleTextView.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
         }

        mFooterMenuHld.addView(view);
    }

    /**
     * Maps the card's icon code string, lower-cased so that "E91B" and "e91b" match, to an icon
     * string resource. A null card, an empty icon or an unlisted code gives vf_info_i.
     */
    private int getFallbackVtnMenuStringResId(VtnLinkCardData mVtnLinkCardData) {
        int ICON_RES_ID = R.string.vf_info_i;
        if (mVtnLinkCardData == null) return ICON_RES_ID;
        if (VtnUtils.isEmptyStr(mVtnLinkCardData.getIcon())) return ICON_RES_ID;

        switch (mVtnLinkCardData.getIcon().toLowerCase()) {
            case "e91b":
                ICON_RES_ID = R.string.vf2_browse_v1;
                break;
            case "e91a":
                ICON_RES_ID = R.string.vf2_browse;
                break;
            case "e9d4":
                ICON_RES_ID = R.string.vf2_search;
                break;
            case "e9b6":
                ICON_RES_ID = R.string.vf2_play;
                break;
            case "e9b7":
                ICON_RES_ID = R.string.vf2_play_circle;
                break;
            case "e9fd":
                ICON_RES_ID = R.string.vf2_profile;
                break;
            case "ea0d":
                ICON_RES_ID = R.string.vf2_profile_v1;
                break;
            case "ea0e":
                ICON_RES_ID = R.string.vf2_profile_v2;
                break;
            case "e94b":
                ICON_RES_ID = R.string.vf2_download;
                break;
            case "e94c":
                ICON_RES_ID = R.string.vf2_download_cloud;
                break;
            case "e974":
                ICON_RES_ID = R.string.vf2_home;
                break;
            case "e975":
                ICON_RES_ID = R.string.vf2_home_v1;
                break;
            case "e976":
                ICON_RES_ID = R.string.vf2_home_v2;
                break;
            case "e986":
                ICON_RES_ID = R.string.vf2_purchases;
                break;
            case "e912":
                ICON_RES_ID = R.string.vf2_cart;
                break;
            case "ea01":
                ICON_RES_ID = R.string.vf2_tv_live;
                break;
            case "ea02":
                ICON_RES_ID = R.string.vf2_tv_on_demand;
                break;
            case "ea00":
                ICON_RES_ID = R.string.vf2_tv;
                break;
            case "e98b":
                ICON_RES_ID = R.string.vf2_list;
                break;
            case "e90a":
                ICON_RES_ID = R.string.vf2_archive;
                break;
            case "e9a4":
                ICON_RES_ID = R.string.vf2_news_v1;
                break;
            case "e90e":
                ICON_RES_ID = R.string.vf2_audio_books;
                break;
        }

        return ICON_RES_ID;
    }

    /**
     * Combines three checks that can only set status to true: the hosting activity's base class,
     * the page identifier routed in the activity intent, and an exact match of the item's own page
     * name. For example, vf2_home_v1 is selected inside a BaseHomeActivity, and vf2_play is
     * selected in any activity whose route identifier is "series".
     */
    private boolean isMenuSelected(int stringRes, String pageName) {
        boolean status = false;
        if(getActivity() instanceof BaseHomeActivity) {
            if (stringRes == R.string.vtn_footer_vf_home || stringRes == R.string.vf2_home || stringRes == R.string.vf2_home_v1 || stringRes == R.string.vf2_home_v2) {
                status = true;
            }
        }else if(getActivity() instanceof BaseBrowseActivity) {

            if (stringRes == R.string.vtn_footer_vf_browse || stringRes == R.string.vf2_browse || stringRes == R.string.vf2_browse_v1) {
                status = true;
            }
        }else if(getActivity() instanceof BaseSearchActivity) {
            if (stringRes == R.string.vtn_footer_vf_search || stringRes == R.string.vf2_search) {
                status = true;
            }
        }else if(getActivity() instanceof BaseUserProfileActivity) {
            if (stringRes == R.string.vtn_footer_vf_profile || stringRes == R.string.vf2_profile || stringRes == R.string.vf2_profile_v1
                    || stringRes == R.string.vf2_profile_v2) {
                status = true;
            }
        }else if(getActivity() instanceof BaseOfflineVideoActivity) {
            if (stringRes == R.string.vtn_footer_vf_download || stringRes == R.string.vf2_download || stringRes == R.string.vf2_download_cloud
                    || stringRes == R.string.vf2_download_circle) {
                status = true;
            }
        }else if(getActivity() instanceof BaseVideoLivePageActivity) {
            if (stringRes == R.string.vtn_footer_vf_live || stringRes == R.string.vf2_live || stringRes == R.string.vf2_tv_live
                    || stringRes == R.string.vf2_tv_on_demand) {
                status = true;
            }
        }
        final VtnRouter routerData = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(getActivity()));
        VtnLog.trace("FOOTER PAGE ID: " + routerData.getPageIdentifier());
        // The default label sits in the middle, but Java matches case labels wherever they appear,
        // so every listed identifier is still checked.
        switch (routerData.getPageIdentifier()) {
            case "home_page":
                if (stringRes == R.string.vtn_footer_vf_home || stringRes == R.string.vf2_home || stringRes == R.string.vf2_home_v1 || stringRes == R.string.vf2_home_v2) {
                    status = true;
                }
                break;
            default:
                break;
            case "browse_page":
                if (stringRes == R.string.vtn_footer_vf_browse || stringRes == R.string.vf2_browse || stringRes == R.string.vf2_browse_v1) {
                    status = true;
                }
                break;
            case "search_page":
                if (stringRes == R.string.vtn_footer_vf_search || stringRes == R.string.vf2_search) {
                    status = true;
                }
                break;
            case "allVideos":
                if (stringRes == R.string.vtn_footer_vf_purchases || stringRes == R.string.vf2_purchases || stringRes == R.string.vf2_play_circle) {
                    status = true;
                }
                break;
            case "series":
                if (stringRes == R.string.vtn_footer_vf_play || stringRes == R.string.vf2_play_circle || stringRes == R.string.vf2_play) {
                    status = true;
                }
                break;
            case "classes_page":
                if (stringRes == R.string.vtn_footer_vf_play || stringRes == R.string.vf2_play || stringRes == R.string.vf2_play_circle) {
                    status = true;
                }
                break;
            case "watchlist_page":
                if (stringRes == R.string.vtn_footer_vf_watchlist || stringRes == R.string.vf2_list) {
                    status = true;
                }
                break;
            case "category_page":
                if (stringRes == R.string.vtn_footer_vf_radio) {
                    status = true;
                }
                break;
            case "categories_page":
                if (stringRes == R.string.vtn_footer_vf_category) {
                     status = true;
                }
                break;
            case "purchases_page":
                if (stringRes == R.string.vtn_footer_vf_purchases || stringRes == R.string.vf2_cart) {
                    status = true;
                }
                break;
            case "live_page":
                if (stringRes == R.string.vtn_footer_vf_live || stringRes == R.string.vf2_live || stringRes == R.string.vf2_tv_live || stringRes == R.string.vf2_tv_on_demand
                        || stringRes == R.string.vf2_tv) {
                    status = true;
                }
                break;
            case "user_classes_page":
                if (stringRes == R.string.vtn_footer_vf_audio_books || stringRes == R.string.vf2_audio_books) {
                    status = true;
                }
                break;
            case "verDocumentrios":
                if (stringRes == R.string.vtn_footer_vf_purchases || stringRes == R.string.vf2_purchases || stringRes == R.string.vf2_play_circle) {
                    status = true;
                }
                break;
            case "premium_page":
                if (stringRes == R.string.vtn_footer_vf_premium) {
                    status = true;
                }
                break;
        }

        // As a last resort, the item's route page is compared with the route identifier, ignoring
        // case. For example, "Live_Page" matches "live_page", and an empty page name never
        // matches.
        if (!status) {
            final VtnRouter routerData2 = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(getActivity()));
            if (!VtnUtils.isEmptyStr(pageName) && pageName.equalsIgnoreCase(routerData2.getPageIdentifier())) {
                status = true;
            }
        }
        return status;
    }


    /**
     * Maps the card's icon name to a footer string resource, and several names share one; for
     * example register, profile and login all map to the profile icon. Unlisted names fall back to
     * the icon-code mapping, and a null card gives vf_info_i.
     */
    private int getVtnMenuStringResId(VtnLinkCardData mVtnLinkCardData) {
        int ICON_RES_ID = R.string.vf_info_i;
        if (mVtnLinkCardData == null) return ICON_RES_ID;

        switch (mVtnLinkCardData.getIconName()) {
            case "audio_books":
                ICON_RES_ID = R.string.vtn_footer_vf_audio_books;
                break;
            case "radio":
                ICON_RES_ID = R.string.vtn_footer_vf_radio;
                break;
            case "home":
                ICON_RES_ID = R.string.vtn_footer_vf_home;
                break;
            case "live":
            case "live_tv":
                ICON_RES_ID = R.string.vtn_footer_vf_live;
                break;
            case "epg":
                ICON_RES_ID = R.string.vtn_footer_vf_epg;
                break;
            case "news":
                ICON_RES_ID = R.string.vtn_footer_vf_news;
                break;
            case "classes":
            case "play":
            case "play_circle":
                ICON_RES_ID = R.string.vtn_footer_vf_play;
                break;
            case "category":
                ICON_RES_ID = R.string.vtn_footer_vf_category;
                break;
            case "watchlist":
                ICON_RES_ID = R.string.vtn_footer_vf_watchlist;
                break;
            case "purchases":
                ICON_RES_ID = R.string.vtn_footer_vf_purchases;
                break;
            case "register":
            case "profile":
            case "login":
                ICON_RES_ID = R.string.vtn_footer_vf_profile;
                break;
            case "search":
                ICON_RES_ID = R.string.vtn_footer_vf_search;
                break;
            case "browse":
                ICON_RES_ID = R.string.vtn_footer_vf_browse;
                break;
            case "help":
                ICON_RES_ID = R.string.vtn_footer_vf_help;
                break;
            case "more":
                ICON_RES_ID = R.string.vtn_footer_vf_more;
                break;
            case "settings":
                ICON_RES_ID = R.string.vtn_footer_vf_settings;
                break;
            case "download":
                ICON_RES_ID = R.string.vtn_footer_vf_download;
                break;
            case "premium":
                ICON_RES_ID = R.string.vtn_footer_vf_premium;
                break;
            default:
                ICON_RES_ID = getFallbackVtnMenuStringResId(mVtnLinkCardData);
                break;
        }
        return ICON_RES_ID;
    }

}
