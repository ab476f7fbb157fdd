/*
 * Header-bar fragment that shows a page title, navigation button, filter button, search/action
 * icon and cast button. On attach it registers its own listeners with the host for page metadata
 * and video-filter changes. onCreateView inflates the layout, binds views into the holder and
 * applies the current metadata. It also starts a cast-state poll that repeats every 4 seconds.
 * Finally it loads the header menu widget from cache or network, retrying every 4 seconds on
 * failure. onDestroy nulls mContext, and every async callback checks mContext so no work runs
 * after the fragment is destroyed.
 */
package com.jalnelin.theme.app.venus.model.header.type2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.app.view.VtnJalnelinFontIconV2;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.header.VtnHeaderMenuWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.header.VtnHeaderAPI;
import com.jalnelin.theme.app.venus.api.preFetchCache.VtnPreFetchCacheController;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONObject;

public class VtnAppHeaderFragmentType2 extends Fragment {

    private String               TAG                               = getClass().getSimpleName();

    private Context                       mContext;
    private View                          mRootView;
    /**
     * Copied from the host's hideVtnAppSearchIcon in updateVtnAppPageMetaData; when true it
     * overrides the widget's search flag in updateHeaderMenuRenderer.
     */
    private boolean canHideSearchIcon;
    /**
     * The host activity in its filter role; it receives filter clicks and answers showFilterIcon,
     * while mMyVtnVideoFilterListener is the callback this fragment registers with it.
     */
    private VtnVideoFilterListener        mVtnVideoFilterListener;
    private VtnVideoFilterListener        mMyVtnVideoFilterListener;
    private VtnAppHeaderFragmentType2VH   mVH;
    /**
     * Passed to the host on a navigation-button press so it knows which header fired.
     */
    private VtnAppHeaderFragmentType2      mInstance;
    /**
     * Queues header-menu retries; it is cleared before each new retry so only one is pending, and
     * cleared in onDestroy.
     */
    private final Handler mHandler = new Handler();
    /**
     * Stays null until a "Header" widget is parsed; search taps are ignored while it is null.
     */
    private VtnHeaderMenuWidget           mVtnHeaderMenuWidget;
    /**
     * Cached so the exact instance given to the provider can be removed in onDetach.
     */
    private VtnAppPageMetaDataListener    mVtnAppPageMetaDataListener;
    private VtnAppPageMetaDataProvider    mVtnAppPageMetaDataProvider;
    private VtnNavUrlHandler              mVtnNavUrlHandler;
    private CastContext mCastContext;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Drives the self-rescheduling cast-state poll, kept separate so clearing header retries does
     * not stop it.
     */
    private final Handler mCastHandler = new Handler();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
        if(context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider)context;
            mVtnAppPageMetaDataProvider.addVtnAppPageMetaDataListener(getVtnAppPageMetaDataListener());
        }
        if(context instanceof VtnVideoFilterListener) {
            mVtnVideoFilterListener = (VtnVideoFilterListener)context;
            mVtnVideoFilterListener.registerFilterEvent(getVtnVideoFilterListener());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so the provider no longer calls back into a detached fragment.
        removeVtnAppPageMetaDataListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null mContext is the "destroyed" marker that pending network, cache and retry
        // callbacks test before doing anything.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
        mCastHandler.removeCallbacksAndMessages(null);
    }

    private void removeVtnAppPageMetaDataListener() {
        if(mVtnAppPageMetaDataProvider==null) {
            return;
        }
        if(mVtnAppPageMetaDataListener==null) {
            return;
        }
        mVtnAppPageMetaDataProvider.removeVtnAppPageMetaDataListener(mVtnAppPageMetaDataListener);
        mVtnAppPageMetaDataListener = null;
    }

    /**
     * Creates the listener on first use and returns the same instance until
     * removeVtnAppPageMetaDataListener clears it; each change notification re-reads all metadata
     * from the provider.
     */
    private VtnAppPageMetaDataListener getVtnAppPageMetaDataListener() {
        if(mVtnAppPageMetaDataListener==null) {
            mVtnAppPageMetaDataListener = new VtnAppPageMetaDataListener() {
                @Override
                public void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider vtnAppPageMetaDataProvider) {
                    updateVtnAppPageMetaData();
                }
            };
        }
        return mVtnAppPageMetaDataListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before onCreateView, because setupLayout and the menu fetch read
        // resources and network state through it.
        mContext   = getContext();
        mInstance  = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView  = inflater.inflate(R.layout.vtn_app_bar_header_type2, container, false);
        setupLayout();
        // Runs after setupLayout so that mVH exists when a cached response is rendered.
        checkAndExecuteHeaderMenuAPI();
        return mRootView;
    }

    private void setupLayout() {
        mVH = new VtnAppHeaderFragmentType2VH();

        mVH.mView_vtn_nav_btn       = mRootView.findViewById(R.id.vtn_nav_btn);
        mVH.mTextView_vtn_nav_tv_btn = (TextView)mRootView.findViewById(R.id.vtn_nav_tv_btn);
        mVH.mTextView_vtn_nav_tv_header_title = (TextView)mRootView.findViewById(R.id.vtn_nav_tv_header_title);
        mVH.mView_vtn_filter        = mRootView.findViewById(R.id.vtn_filter);
        mVH.hld_search  = mRootView.findViewById(R.id.hld_search);
        mVH.vtn_header_action_icon  = (VtnJalnelinFontIconV2)mRootView.findViewById(R.id.vtn_header_action_icon);
        // Search starts hidden and becomes visible only once a header widget allows it.
        mVH.hld_search.setVisibility(View.GONE);

        if (mContext.getResources().getBoolean(R.bool.vtn_is_nav_left_icon_font_version_v2)) {
            if(mVH.mTextView_vtn_nav_tv_btn instanceof VtnFontIcon) {
                ((VtnFontIcon) mVH.mTextView_vtn_nav_tv_btn).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }
        }
        setupListeners();
        // Applies metadata now, because notifications that arrived before the views existed
        // returned early on the null mVH.
        updateVtnAppPageMetaData();
        // The returned instance is discarded here; the call makes sure the shared cast context
        // exists before the button is wired.
        CastContext.getSharedInstance(getActivity());
        mMediaRouteButton = (MediaRouteButton) mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);
        mCastContext = CastContext.getSharedInstance(getActivity());
        // INVISIBLE keeps the button's layout space, so other header items do not shift when
        // devices appear or vanish.
        if (mCastContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            mMediaRouteButton.setVisibility(View.INVISIBLE);
        } else {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }

        checkCastAvailability();
    }

    /**
     * Re-checks the cast state every 4000 ms and re-posts itself, so the button tracks devices for
     * the fragment's lifetime; only onDestroy's removeCallbacksAndMessages ends the loop.
     */
    private void checkCastAvailability() {
        if(mCastContext == null) return;

        // Clearing first keeps at most one poll queued, even if this method is entered again.
        mCastHandler.removeCallbacksAndMessages(null);
        mCastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCastContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
                    mMediaRouteButton.setVisibility(View.INVISIBLE);
                } else {
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                }
                mCastHandler.removeCallbacksAndMessages(null);
                checkCastAvailability();
            }
        }, 4000L);
    }

    /**
     * Returns early when there is no provider or before views exist. A formatted title longer than
     * 24 characters gets two lines; for example, 30 characters gives maxLines 2, and exactly 24
     * gives 1.
     */
    private void updateVtnAppPageMetaData() {
        if(mVtnAppPageMetaDataProvider == null || mVH == null) {
            return;
        }
        String title = VtnUtils.formatHTML(mVtnAppPageMetaDataProvider.getVtnAppPageTitle());
        if(title.length() > 24) {
            mVH.mTextView_vtn_nav_tv_header_title.setMaxLines(2);
        } else {
            mVH.mTextView_vtn_nav_tv_header_title.setMaxLines(1);
        }
        mVH.mTextView_vtn_nav_tv_header_title.setText(title);
        mVH.mTextView_vtn_nav_tv_header_title.setVisibility(mVtnAppPageMetaDataProvider.showVtnAppPageTitle()? View.VISIBLE:View.GONE);
        mVH.mTextView_vtn_nav_tv_btn.setVisibility(mVtnAppPageMetaDataProvider.showVtnAppNavIcon()? View.VISIBLE:View.GONE);
        // Only stored here; it takes effect the next time updateHeaderMenuRenderer runs.
        canHideSearchIcon = mVtnAppPageMetaDataProvider.hideVtnAppSearchIcon();
    }

    private void setupListeners() {
        // The navigation action fires on ACTION_DOWN for immediate response; returning false lets
        // the view continue its normal touch handling.
        mVH.mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN &&
                        getActivity() instanceof VtnAppHeaderListener) {
                    ((VtnAppHeaderListener) getActivity()).onVtnNavigationButtonClicked(mInstance);
                }
                return false;
            }
        });
        // The no-op click listener makes the view clickable. Its own touch handling then consumes
        // ACTION_DOWN, so the later ACTION_UP still reaches the wrapped touch listener, which
        // returns false on DOWN.
        mVH.mView_vtn_filter.setOnClickListener(getDummyOnClickListener());
        // The filter action fires only on finger lift, via getTouchUpListener.
        mVH.mView_vtn_filter.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                VtnLog.trace("filter clicked on header");
                if(mVtnVideoFilterListener!=null) {
                    mVtnVideoFilterListener.notifyFilterClicked();
                }
                return false;
            }
        }));

        mVH.hld_search.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Same click-plus-touch-up pattern as the filter button, here built with the VtnUtils
        // helpers.
        mVH.hld_search.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VtnLog.trace("search clicked");
                // Nothing happens until the header widget has loaded and the host can handle
                // navigation URLs; the primary action button's nav URL and its params are then
                // passed on.
                if(mVtnHeaderMenuWidget!=null) {
                    VtnLog.trace("search has widget");
                    if(mVtnNavUrlHandler!=null) {
                        VtnLog.trace("search has url: " + mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL());
                        mVtnNavUrlHandler.triggerNavUrl(mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL(),
                                                        mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL().getUrlParams());
                    }
                }
                return false;
            }
        }));
    }

    /**
     * Builds a fresh callback on each call. Only notifyFilterChanges does work: it shows or hides
     * the filter button according to the host's showFilterIcon. The other methods are no-ops
     * because this fragment only consumes filter state.
     */
    private VtnVideoFilterListener getVtnVideoFilterListener() {
        mMyVtnVideoFilterListener = new VtnVideoFilterListener() {
            @Override
            public void registerFilterEvent(VtnVideoFilterListener vtnVideoFilterListener) {

            }

            @Override
            public boolean showFilterIcon() {
                return false;
            }

            @Override
            public void notifyFilterChanges() {
                // Filter notifications may arrive after onAttach but before onCreateView has
                // inflated the views.
                if(mRootView==null) {
                    return;
                }
                if(mVtnVideoFilterListener!=null && mVH.mView_vtn_filter!=null) {
                    // An IllegalStateException from the host's check is swallowed, leaving the
                    // filter button's visibility unchanged.
                    try {
                        if (mVtnVideoFilterListener.showFilterIcon()) {
                            mVH.mView_vtn_filter.setVisibility(View.VISIBLE);
                        } else {
                            mVH.mView_vtn_filter.setVisibility(View.GONE);
                        }
                    } catch (IllegalStateException isx) {
                    }
                }
            }

            @Override
            public void notifyFilterClicked() {

            }
        };
        return mMyVtnVideoFilterListener;
    }

    /**
     * Wraps a listener so it sees only ACTION_UP; a tap sends DOWN (returns false, not forwarded)
     * and then UP (forwarded, and its result returned).
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event!=null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
        return onTouchListener;
    }

    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        return onClickListener;
    }

    /**
     * With cached data the fetch starts at once. Otherwise it queues a fetch for when the prefetch
     * cache is ready and triggers the prefetch only if none is pending, so several waiters share
     * one request.
     */
    private void checkAndExecuteHeaderMenuAPI() {
        VtnLog.trace("VTN_CACHE: HeaderV2: checkAndExecuteHeaderMenuAPI");
        boolean isCacheAvailable = VtnHeaderAPI.isCacheAvailable(mContext);
        VtnLog.trace("VTN_CACHE: HeaderV2: isCacheAvailable: " + isCacheAvailable);
        if(isCacheAvailable) {
            fetchHeaderMenu();
        } else {
            VtnPreFetchCacheController vtnPreFetchCacheController = VtnPreFetchCacheController.getInstance(mContext);
            vtnPreFetchCacheController.addOnCacheReadyListener(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    fetchHeaderMenu();
                }
            });
            if(vtnPreFetchCacheController.isRequestPending()==false) {
                vtnPreFetchCacheController.checkAndTriggerPreFetchCatchAPI();
            }
        }
    }

    /**
     * When offline, it retries after 4000 ms. When online, it loads the base config
     * asynchronously, then requests the header menu URL and retries after 4000 ms on error. The
     * loop continues until a result arrives or the fragment is destroyed.
     */
    private void fetchHeaderMenu() {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    fetchHeaderMenu();
                }
            }, 4000);
            return;
        }
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
                if(mContext==null) {
                    return;
                }
                VtnHeaderAPI vtnHeaderAPI = new VtnHeaderAPI(mContext) {
                    @Override
                    protected void onResult(JSONObject jsonObject) {
                        if(mContext == null) {
                            return;
                        }
                        // Only fresh network responses are written back to the cache; data that
                        // came from the cache is not stored again.
                        if(isAPIDataServedFromCache()==false) {
                            VtnHeaderAPI.__populateRawDataFromAPIForCache(mContext, jsonObject);
                        }
                        loadHeaderMenuWidget(jsonObject);
                    }

                    @Override
                    protected void onError() {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }
                                fetchHeaderMenu();
                            }
                        }, 4000);
                    }
                };
                vtnHeaderAPI.fetch(VtnBaseApiConfig.getHeaderMenuURL(mContext));
            }
        });
    }

    /**
     * Accepts either a wrapper whose "response" object holds the page data, or a top-level object
     * that has a "data" key itself; anything else, or a page with no widget, is ignored.
     */
    private void loadHeaderMenuWidget(JSONObject jsonObject) {
        if(mContext == null) {
            return;
        }
        if(jsonObject==null) {
            return;
        }
        JSONObject data = jsonObject.optJSONObject("response");
        if(data==null) {
            if (!jsonObject.has("data")) {
                return;
            } else {
                data = jsonObject;
            }
        }
        VtnPageData vtnPageData = new VtnPageData(data);
        JSONObject widget = vtnPageData.getWidget();
        if(widget==null) {
            return;
        }
        parseWidget(widget);
    }

    /**
     * Only a widget of type "Header" is rendered; other types are logged and dropped.
     */
    private void parseWidget(JSONObject widgetJSONObject) {
        if(widgetJSONObject==null) {
            return;
        }
        VtnWidget mVtnWidget = new VtnWidget(widgetJSONObject);
        switch (mVtnWidget.getType()) {
            case "Header": {
                setupHeaderMenu(mVtnWidget);
            }
            break;
            default: {
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
            }
            break;
        }
    }

    /**
     * Replaces any earlier widget, so the latest response decides search visibility and the action
     * icon.
     */
    private void setupHeaderMenu(VtnWidget vtnWidget) {
        VtnLog.trace("header menu: " + vtnWidget.getWidgetJSONObject());
        mVtnHeaderMenuWidget = new VtnHeaderMenuWidget(vtnWidget.getWidgetJSONObject());
        updateHeaderMenuRenderer();
    }

    /**
     * Runs only when context, activity, views and widget are all present. Search shows only if the
     * widget allows it and the host has not asked to hide it; for example, widget true with
     * canHideSearchIcon true gives GONE.
     */
    private void updateHeaderMenuRenderer() {
        if(mContext == null) {
            return;
        }
        if(getActivity()==null) {
            return;
        }
        if(mVH==null) {
            return;
        }
        if(mVtnHeaderMenuWidget==null) {
            return;
        }

        boolean showSearch = mVtnHeaderMenuWidget.canShowSearchIconYN();
        if(canHideSearchIcon) {
            showSearch = false;
        }
        mVH.hld_search.setVisibility(showSearch?View.VISIBLE:View.GONE);

        int icon = getVtnHeaderActionIcon(mVtnHeaderMenuWidget.getPrimaryActionButton().getIcon());
        mVH.vtn_header_action_icon.setText(icon);
    }

    /**
     * Maps the widget's icon code to a glyph string resource: "e9da" selects the login glyph,
     * while "e9d4", null and every other code fall back to the search glyph.
     */
    private int getVtnHeaderActionIcon(String primaryActionButtonIcon) {
        int icon = R.string.vf2_search;
        if(primaryActionButtonIcon==null) {
            return icon;
        }
        switch(primaryActionButtonIcon) {
            case "e9d4": {
                icon = R.string.vf2_search;
            }
            break;
            case "e9da": {
                icon = R.string.vf2_login;
            }
            break;
            default: {
                icon = R.string.vf2_search;
            }
        }
        return icon;
    }
}
