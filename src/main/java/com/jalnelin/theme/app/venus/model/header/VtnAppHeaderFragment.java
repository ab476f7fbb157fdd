/*
 * Header-bar fragment that loads a header menu definition from an API and uses it to set the
 * search control and action icon, next to a navigation button and a cast route button. Loading
 * starts in onCreate, before any view exists. It waits for the prefetch cache if needed, retries
 * every 4 seconds when there is no network or the request fails, then unwraps the JSON and keeps
 * only a "Header" widget. The views are built in onCreateView, so data and views can be ready in
 * either order. updateHeaderMenuRenderer is therefore called from both paths and draws only once
 * both exist. mContext is set in onCreate and nulled in onDestroy, and every delayed runnable and
 * API callback checks it before doing anything.
 */
package com.jalnelin.theme.app.venus.model.header;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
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
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONObject;

public class VtnAppHeaderFragment extends Fragment {

    private String TAG = getClass().getSimpleName();

    private Context mContext;
    private View mRootView;
    /**
     * Holds this fragment so the anonymous touch listener can pass the fragment, not the listener,
     * to the activity callback.
     */
    private VtnAppHeaderFragment mInstance;
    private VtnAppHeaderFragmentVH mVH;
    /**
     * Fetch retries and cast polling use separate handlers because each one clears all of its
     * messages before posting, which would otherwise cancel the other's pending work.
     */
    private final Handler mHandler = new Handler();
    private final Handler mCastHandler = new Handler();
    /**
     * Stays null unless the host context implements VtnNavUrlHandler, and in that case search
     * touches do nothing.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnHeaderMenuWidget mVtnHeaderMenuWidget;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null mContext is the stop signal checked by every pending runnable and API callback;
        // clearing both handlers drops the queued retries and cast checks.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
        mCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mInstance = this;
        // Started before onCreateView, so the menu may be parsed before mVH exists; the renderer's
        // early returns cover that order.
        checkAndExecuteHeaderMenuAPI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.vtn_app_bar_header, container, false);
        setupLayout();
        return mRootView;
    }

    private void setupLayout() {
        mVH = new VtnAppHeaderFragmentVH();
        mVH.btn_nav = mRootView.findViewById(R.id.vtn_nav_btn);
        mVH.btn_tv_nav = (TextView) mRootView.findViewById(R.id.vtn_nav_tv_btn);

        mVH.hld_search = mRootView.findViewById(R.id.hld_search);
        mVH.vtn_header_action_icon = (VtnJalnelinFontIconV2) mRootView.findViewById( R.id.vtn_header_action_icon);

        // INVISIBLE keeps the search area's space until a loaded widget switches it to VISIBLE or
        // GONE.
        mVH.hld_search.setVisibility(View.INVISIBLE);

        if (mContext.getResources().getBoolean(R.bool.vtn_is_nav_icon_font_version_v2)) {
            if (mVH.btn_tv_nav instanceof VtnFontIcon) {
                ((VtnFontIcon)mVH.btn_tv_nav).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }
        }

        setupListeners();
        // Draws the menu if its data arrived before the view was created; otherwise it returns and
        // setupHeaderMenu draws it later.
        updateHeaderMenuRenderer();

        CastContext.getSharedInstance(getActivity());
        mMediaRouteButton = (MediaRouteButton) mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);
        mCastContext = CastContext.getSharedInstance(getActivity());
        // The initial visibility is set at once so the button does not wait for the first 4-second
        // poll.
        if(mCastContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            mMediaRouteButton.setVisibility(View.GONE);
        } else {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }
        checkCastAvailability();
    }

    /**
     * Re-checks the cast state every 4000 ms (4*1000) by having each run schedule the next one.
     * The chain ends only when onDestroy clears mCastHandler.
     */
    private void checkCastAvailability() {
        if(mCastContext == null) return;
        // Clearing first keeps at most one pending check, even if this is called again.
        mCastHandler.removeCallbacksAndMessages(null);
        mCastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mCastContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
                    mMediaRouteButton.setVisibility(View.GONE);
                } else {
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                }
                mCastHandler.removeCallbacksAndMessages(null);
                checkCastAvailability();
            }
        }, 4*1000);
    }


    private void setupListeners() {
        mVH.btn_nav.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_nav.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The host activity is checked at touch time; if it does not implement
                        // VtnAppHeaderListener, the touch has no effect.
                        if (getActivity() instanceof VtnAppHeaderListener) {
                            ((VtnAppHeaderListener) getActivity()).onVtnNavigationButtonClicked(mInstance);
                        }
                        return (false);
                    }
                })
        );

        mVH.hld_search.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_search.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        VtnLog.trace("search clicked");
                        // Search navigates only once a menu widget is loaded and a nav URL handler
                        // was attached. It passes the primary action button's nav URL along with
                        // that URL's params.
                        if(null != mVtnHeaderMenuWidget) {
                            VtnLog.trace("search has widget");
                            if(null != mVtnNavUrlHandler) {
                                VtnLog.trace("search has url: " + mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL());
                                mVtnNavUrlHandler.triggerNavUrl(
                                        mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL(),
                                        mVtnHeaderMenuWidget.getPrimaryActionButton().getNavURL().getUrlParams()
                                );
                            }
                        }
                        return (false);
                    }
                })
        );
    }


    private void checkAndExecuteHeaderMenuAPI() {
        VtnLog.trace("VTN_CACHE: Header: checkAndExecuteHeaderMenuAPI");
        boolean cache_available = VtnHeaderAPI.isCacheAvailable(mContext);
        VtnLog.trace("VTN_CACHE: Header: isCacheAvailable: " + cache_available);
        // With a cache present the fetch runs at once. Otherwise a listener waits for the prefetch
        // controller, and a prefetch is triggered only when none is already pending, so requests
        // are not duplicated.
        if(cache_available) {
            fetchHeaderMenu();
        } else {
            VtnPreFetchCacheController pfw = VtnPreFetchCacheController.getInstance(mContext);
            pfw.addOnCacheReadyListener(
                new Runnable() {
                    @Override
                    public void run() {
                        // The ready callback can fire after onDestroy, so a null context ends it.
                        if(null == mContext) return;
                        fetchHeaderMenu();
                    }
                }
            );
            if(!pfw.isRequestPending()) {
                pfw.checkAndTriggerPreFetchCatchAPI();
            }
        }
    }

    private void fetchHeaderMenu() {
        // Without network, one retry is queued 4 s later; clearing first stops repeated calls from
        // stacking retries.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(null == mContext) return;
                        fetchHeaderMenu();
                    }
                }, 4*1000
            );
            return;
        }

        // The base config is obtained first, and the header URL is read inside its callback.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                if(null == mContext) return;
                VtnHeaderAPI header_api = new VtnHeaderAPI(mContext) {
                    @Override
                    protected void onResult(JSONObject response) {
                        if(null == mContext) return;
                        // Only responses fetched fresh from the API are written back for caching.
                        if(!isAPIDataServedFromCache()) {
                            VtnHeaderAPI.__populateRawDataFromAPIForCache(mContext, response);
                        }
                        loadHeaderMenuWidget(response);
                    }
                    @Override
                    protected void onError() {
                        // Failures retry on the same 4 s schedule and share mHandler with the
                        // no-network retry, so only one retry is ever queued.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if(null == mContext) return;
                                    fetchHeaderMenu();
                                }
                            }, 4*1000
                        );
                    }
                };
                header_api.fetch(
                    VtnBaseApiConfig.getHeaderMenuURL(mContext)
                );


            }
        });

    }

    private void loadHeaderMenuWidget(JSONObject jsonObject) {

        if(null == mContext) return;
        if(null == jsonObject) return;

        // Two shapes are accepted. {"response": {...}} is unwrapped to its inner object; otherwise
        // the top-level object must contain "data", or nothing is loaded.
        JSONObject api_response = jsonObject.optJSONObject("response");
        if(null == api_response) {
            if(!jsonObject.has("data")) return;
        } else {
            jsonObject = api_response;
        }

        VtnPageData page_data = new VtnPageData(jsonObject);
        JSONObject widget_data = page_data.getWidget();

        // A page without a widget leaves the current menu unchanged.
        if(null == widget_data) return;
        parseWidget(widget_data);
    }

    private void parseWidget(JSONObject jsonObject) {
        if(null == jsonObject) return;
        VtnWidget widget = new VtnWidget(jsonObject);
        // Only the "Header" type updates the menu; any other type is just logged.
        switch (widget.getType()) {
            case "Header":
                setupHeaderMenu(widget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + widget.getType());
                break;
        }
    }

    private void setupHeaderMenu(VtnWidget widget) {
        VtnLog.trace("header menu: " + widget.getWidgetJSONObject());
        // A new response replaces the previous widget and redraws right away.
        mVtnHeaderMenuWidget = new VtnHeaderMenuWidget(widget.getWidgetJSONObject());
        updateHeaderMenuRenderer();
    }

    private void updateHeaderMenuRenderer() {
        // These guards let the method be called before the views or the data exist; it draws only
        // when the context, activity, view holder and widget are all present.
        if(null == mContext) return;
        if(null == getActivity()) return;
        if(null == this.mVH) return;
        if(null == this.mVtnHeaderMenuWidget) return;

        // Visibility and the enabled state follow the same flag; GONE also frees the search area's
        // space.
        this.mVH.hld_search.setVisibility(this.mVtnHeaderMenuWidget.canShowSearchIconYN()?View.VISIBLE:View.GONE);
        this.mVH.hld_search.setEnabled(this.mVtnHeaderMenuWidget.canShowSearchIconYN());
        // The primary action button's icon code picks a string resource, which setText(int) shows
        // on the font icon.
        int icon = getVtnHeaderActionIcon(this.mVtnHeaderMenuWidget.getPrimaryActionButton().getIcon());
        this.mVH.vtn_header_action_icon.setText(icon);
    }

    @StringRes
    private int getVtnHeaderActionIcon(String icon_code) {
        // "e9da" maps to vf2_login. "e9d4", any other code and null map to vf2_search; for
        // example, null becomes "e9d4" and returns vf2_search.
        int icon_resource = R.string.vf2_search;
        if(null == icon_code) {
            icon_code = "e9d4";
        }
        switch (icon_code) {
            case "e9da":
                icon_resource = R.string.vf2_login;
                break;
            case "e9d4":
                icon_resource = R.string.vf2_search;
                break;
            default:
                icon_resource = R.string.vf2_search;
                break;
        }

        return icon_resource;
    }
}
