/*
 * Shows a placeholder loading layout when the activity is created. When setupVtnView is called, it
 * swaps in the full list layout with a navigation drawer and fills the header, top menu, content,
 * footer and navigation bar containers with views that subclasses supply. Header, top menu and
 * footer views are built once and moved into the new containers. Content and navigation views are
 * requested each time. It also publishes a page title to registered listeners, forwards lifecycle
 * calls to a cast handler and may load an interstitial ad. It runs a timed restricted-viewing
 * overlay whose cycle state is kept in static flags shared by every instance.
 */
package com.jalnelin.theme.app.venus.model.layout.list.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.restrictedViewing.VtnRestrictedViewingData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the five region views and decide, page by page, whether restricted viewing may
 * appear; the page shell and overlay timing live here.
 */
public abstract class VtnAbstractBaseCompositeListActivity extends VtnBaseAppCompatActivity implements VtnAppHeaderListener, VtnNavDrawerController, VtnAppPageMetaDataProvider {

    /**
     * Built from the runtime class, so log tags name the concrete subclass rather than this
     * abstract base.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    protected AppCompatActivity mAppCompatActivity;
    /**
     * Both handlers bind to the thread that constructs the activity. mHandler carries the
     * restricted-view timer, and onDestroy clears every pending callback of both.
     */
    protected final Handler mHandler = new Handler();
    protected final Handler mNextPageHandler = new Handler();
    /**
     * Notified on each accepted title change; registration skips listeners already present by
     * equals.
     */
    private List<VtnAppPageMetaDataListener> mVtnAppPageMetaDataListenerList = new ArrayList<>();
    private String mAppPageTitle;
    protected VtnAdMobManager mVtnAdMobManager;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ViewGroup mHeaderContainer;
    private ViewGroup mTopMenuContainer;
    private ViewGroup mContentContainer;
    private ViewGroup mFooterContainer;
    private ViewGroup mNavigationBarContainer;

    private View mLoaderView;
    private TextView mLoaderMsg;

    /**
     * The header, top menu and footer views are cached after the first successful build, so the
     * same instances move from the preloader containers into the list layout's containers.
     */
    private View mHeaderView;
    private View mTopMenuView;
    private View mFooterView;

    private VtnCastHandler mVtnCastHandler;
    /**
     * Static, so the overlay cycle carries across activity instances. isRestrictedViewShow means
     * the next check should display the overlay. isRestrictedViewOnRecurringState means the next
     * wait uses the interval instead of the initial limit.
     */
    private static boolean isRestrictedViewShow, isRestrictedViewOnRecurringState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast handler is created and started before super.onCreate; its playback request hook
        // is left empty in this class.
        mVtnCastHandler = new VtnCastHandler(this) {
            @Override
            protected void requestVtnCastMediaForPlayback() {

            }
        };
        mVtnCastHandler.onCreate();

        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;
        mAppCompatActivity = this;

        // Runs after the context fields are set, because it calls the subclass view getters, which
        // may use them.
        setupVtnPreLoader();

        //-- AdMob Init Ad Related Stuff --//
        mVtnAdMobManager = new VtnAdMobManager(mContext);
        // The manager is constructed on the line above; without it this check returns false and no
        // interstitial is loaded.
        if(isVtnInterstitialAdAllowed()) {
            mVtnAdMobManager.loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }
        // Each resume either re-arms the overlay timer or, if the timer already fired, shows the
        // overlay.
        checkAndRenderRestrictedView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With mContext cleared, a restricted-view check that arrives late returns at once.
        mContext = null;
        mActivity = null;
        mAppCompatActivity = null;

        // Drops the pending restricted-view timer so it cannot re-enter the overlay logic after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mNextPageHandler.removeCallbacksAndMessages(null);
    }

    protected void setupVtnPreLoader() {
        setupOptimizedVtnPreLoaderView();
    }

    /**
     * The preloader layout is searched only for the header, top menu and footer containers, so the
     * content and navigation getters are not called yet. The loader stays visible.
     */
    private void setupOptimizedVtnPreLoaderView() {

        setContentView(R.layout.vtn_activity_spoof_pre_loader_for_base_list_page);
        mHeaderContainer = (ViewGroup) findViewById(R.id.vtn_container_header);
        mTopMenuContainer = (ViewGroup) findViewById(R.id.vtn_container_top_menu);
        mFooterContainer = (ViewGroup) findViewById(R.id.vtn_container_footer);

        mLoaderView = findViewById(R.id.vtn_loader_hld);
        mLoaderMsg = (TextView) findViewById(R.id.vtn_loader_msg);
        mLoaderView.setVisibility(View.VISIBLE);
        checkAndUpdateLoaderMsgForInternet();

        if(mHeaderContainer != null) {
            updateVtnHeaderView();
        }

        if(mTopMenuContainer != null) {
            updateVtnTopMenuView();
        }

        if(mFooterContainer != null) {
            updateVtnFooterView();
        }

    }

    /**
     * Cached views must be detached from the preloader containers before setupVtnListView re-adds
     * them; Android refuses to add a View that still has a parent.
     */
    private void removeVtnPreLoadedFragmentViews() {
        if(mHeaderContainer != null) {
            mHeaderContainer.removeAllViews();
        }
        if(mTopMenuContainer != null) {
            mTopMenuContainer.removeAllViews();
        }
        if(mFooterContainer != null) {
            mFooterContainer.removeAllViews();
        }
    }

    protected void updateLoaderMsg(String msg) {
        if(mLoaderMsg != null) {
            // A null message hides the text view; an empty string leaves it visible but blank.
            mLoaderMsg.setText(msg != null ? msg : "");
            mLoaderMsg.setVisibility(msg != null ? View.VISIBLE : View.GONE);
        }
    }

    protected void checkAndUpdateLoaderMsgForInternet() {
        if(!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
        } else {
            updateLoaderMsg(null);
        }
    }

    protected void updateLoaderMsgForNoInternet() {
        updateLoaderMsg(getString(R.string.vstr_no_data_connection_available_retrying));
    }

    protected void setupVtnView() {
        setupVtnListView();
    }

    /**
     * Order matters. Containers are emptied before the layout is replaced so the cached views are
     * free. Loader references are re-resolved because the old layout is gone. The drawer is set up
     * before the regions are filled.
     */
    private void setupVtnListView() {
        removeVtnPreLoadedFragmentViews();
        setContentView(getVtnViewRes());
        mLoaderView = findViewById(R.id.vtn_loader_hld);
        mLoaderMsg = (TextView) findViewById(R.id.vtn_loader_msg);
        setupNavBar();
        loadFragments();
    }

    protected int getVtnViewRes() {
        return R.layout.vtn_base_list_activity;
    }

    private void setupNavBar() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationBarContainer = (ViewGroup) findViewById(R.id.vtn_base_container_nav_content);
        updateVtnNavigationBarView();
    }

    private void loadFragments() {
        mHeaderContainer = (ViewGroup) findViewById(R.id.vtn_container_header);
        mTopMenuContainer = (ViewGroup) findViewById(R.id.vtn_container_top_menu);
        mContentContainer = (ViewGroup) findViewById(R.id.vtn_container_content);
        mFooterContainer = (ViewGroup) findViewById(R.id.vtn_container_footer);

        updateVtnHeaderView();
        updateVtnTopMenuView();
        updateVtnContentView();
        updateVtnFooterView();
        // Runs after the new layout is in place so the overlay views are found in it.
        checkAndRenderRestrictedView();
    }

    protected void updateVtnNavigationBarView() {
        if(mNavigationBarContainer == null) {
            return;
        }
        // Requested on every call and never cached. A null view hides the NavigationView and locks
        // the drawer closed, so openVtnDrawer still runs but the drawer stays shut.
        View view = getVtnNavigationBarView(mNavigationBarContainer);
        if(view != null) {
            mNavigationBarContainer.removeAllViews();
            mNavigationBarContainer.addView(view);
        } else {
            if(mNavigationView != null) {
                mNavigationView.setVisibility(View.GONE);
            }
            if(mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    protected void updateVtnHeaderView() {
        if(mHeaderContainer == null) {
            return;
        }
        // The getter is called only while no view is cached. A null result is not cached, so the
        // next update asks again.
        if(mHeaderView == null) {
            mHeaderView = getVtnHeaderView(mHeaderContainer);
        }
        if(mHeaderView != null) {
            mHeaderContainer.removeAllViews();
            mHeaderContainer.addView(mHeaderView);
        }
    }

    protected void updateVtnTopMenuView() {
        if(mTopMenuContainer == null) {
            return;
        }
        if(mTopMenuView == null) {
            mTopMenuView = getVtnTopMenuView(mTopMenuContainer);
        }
        if(mTopMenuView != null) {
            mTopMenuContainer.removeAllViews();
            mTopMenuContainer.addView(mTopMenuView);
        }
    }

    protected void updateVtnContentView() {
        if(mContentContainer == null) {
            return;
        }
        // Not cached, so every call builds and attaches a fresh content view.
        View mContentView = getVtnContentView(mContentContainer);
        if(mContentView != null) {
            mContentContainer.removeAllViews();
            mContentContainer.addView(mContentView);
        }
    }

    protected void updateVtnFooterView() {
        if(mFooterContainer == null) {
            return;
        }
        if(mFooterView == null) {
            mFooterView = getVtnFooterView(mFooterContainer);
        }
        if(mFooterView != null) {
            mFooterContainer.removeAllViews();
            mFooterContainer.addView(mFooterView);
        }
    }

    protected abstract View getVtnHeaderView(ViewGroup root);
    protected abstract View getVtnTopMenuView(ViewGroup root);
    protected abstract View getVtnContentView(ViewGroup root);
    protected abstract View getVtnFooterView(ViewGroup root);
    protected abstract View getVtnNavigationBarView(ViewGroup root);

    @Override
    public void closeVtnDrawer() {
        if (mDrawerLayout == null) {
            return;
        }
        // Drawer actions need both the DrawerLayout and the NavigationView; hasDrawerLayout checks
        // only the latter.
        if (!hasDrawerLayout()) {
            return;
        }
        mDrawerLayout.closeDrawers();
    }

    public void openVtnDrawer() {
        if (mDrawerLayout == null) {
            return;
        }
        if (!hasDrawerLayout()) {
            return;
        }
        // Opens the drawer attached to the left edge.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    private boolean hasDrawerLayout() {
        return mNavigationView != null;
    }

    protected void hideLoaderView() {
        toggleLoaderView(false);
    }

    protected void showLoaderView() {
        toggleLoaderView(true);
    }

    private void toggleLoaderView(boolean enable) {
        if(mLoaderView != null) {
            mLoaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
            // The network check runs on every toggle, so the message reflects current connectivity
            // whether the loader is being shown or hidden.
            checkAndUpdateLoaderMsgForInternet();
        }
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        openVtnDrawer();
    }

    private void fireOnVtnAppPageMetaDataChangedEvents() {
        // Each listener receives this activity as the provider and reads the new title through
        // getVtnAppPageTitle.
        for(VtnAppPageMetaDataListener appPageMetaDataListener : mVtnAppPageMetaDataListenerList) {
            appPageMetaDataListener.onVtnAppPageMetaDataChanged(this);
        }
    }

    //-- VtnAppPageMetaDataProvider :START --//
    @Override
    public boolean showVtnAppNavIcon() {
        return true;
    }

    @Override
    public boolean showVtnAppPageTitle() {
        return true;
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        return false;
    }

    @Override
    public void setVtnAppPageTitle(String appTitle) {
        // Null or empty titles are ignored. The stored title stays unchanged and no listener is
        // notified.
        if(appTitle == null) {
            return;
        }
        if(appTitle.length() <= 0) {
            return;
        }
        mAppPageTitle = appTitle;
        fireOnVtnAppPageMetaDataChangedEvents();
    }

    @Override
    public String getVtnAppPageTitle() {
        return mAppPageTitle;
    }

    @Override
    public void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener) {
        // Guards against duplicates, so a listener registered twice is still notified only once
        // per change.
        if(!mVtnAppPageMetaDataListenerList.contains(vtnAppPageMetaDataListener)) {
            mVtnAppPageMetaDataListenerList.add(vtnAppPageMetaDataListener);
        }
    }

    @Override
    public void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener) {
        // Removal when the listener is absent is a no-op.
        if(mVtnAppPageMetaDataListenerList.contains(vtnAppPageMetaDataListener)) {
            mVtnAppPageMetaDataListenerList.remove(vtnAppPageMetaDataListener);
        }
    }
    //-- VtnAppPageMetaDataProvider :END --//

    protected final ViewGroup getVtnPageHeaderContainer() {
        return mHeaderContainer;
    }

    protected final ViewGroup getVtnPageTopMenuContainer() {
        return mTopMenuContainer;
    }

    protected final ViewGroup getVtnPageFooterContainer() {
        return mFooterContainer;
    }

    protected final NavigationView getVtnPageNavigationView() {
        return mNavigationView;
    }

    protected final DrawerLayout getVtnDrawerLayout() {
        return mDrawerLayout;
    }

    protected boolean isVtnInterstitialAdAllowed() {
        // Before onCreate builds the manager, interstitials are reported as not allowed.
        if(mVtnAdMobManager == null) {
            return false;
        }
        return mVtnAdMobManager.isAdEnabled();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //-- RESTRICTED VIEWING ---//
    private void checkAndRenderRestrictedView() {

        // mContext is null after onDestroy, so timers or resumes that arrive late stop here.
        if(mContext == null) {
            return;
        }

        // A resource flag turns the whole feature off for a build before any view lookup happens.
        if(!mContext.getResources().getBoolean(R.bool.vtn_can_show_restricted_view)) {
            return;
        }

        VtnLog.debug("DEBUG: checkAndRenderRestrictedView");

        // Lookups search the current content view, so results differ between the preloader layout
        // and the list layout.
        final View vtn_restricted_view = findViewById(R.id.vtn_restricted_view);
        TextView restrictedMessage = (TextView) findViewById(R.id.restricted_message);
        View primaryActionHolder = findViewById(R.id.hld_restricted_btn_action_primary);
        View secondaryActionHolder = findViewById(R.id.hld_restricted_btn_action_secondary);
        final Button btn_restricted_action_primary = (Button) findViewById(R.id.btn_restricted_action_primary);
        final Button btn_restricted_action_secondary = (Button) findViewById(R.id.btn_restricted_action_secondary);
        View buttonDivider = findViewById(R.id.hld_restricted_btn_divider);

        // Buttons are re-enabled on every check because a previous action tap disabled them.
        btn_restricted_action_primary.setEnabled(true);
        btn_restricted_action_primary.setFocusableInTouchMode(true);
        btn_restricted_action_primary.setClickable(true);

        btn_restricted_action_secondary.setEnabled(true);
        btn_restricted_action_secondary.setFocusableInTouchMode(true);
        btn_restricted_action_secondary.setClickable(true);

        // Three gates run in order: the API configuration, an authenticated user, then the page's
        // own canAllowRestrictedViewing. Each one hides the overlay and stops.
        if (!VtnBaseApiConfig.canShowRestrictedViewingYN(mContext)) {
            vtn_restricted_view.setVisibility(View.GONE);
            VtnLog.debug("DEBUG: RestrictedView disabled based on API meta level");
            return;
        }

        VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
        if(vtnUserProfile.isAuth()) {
            vtn_restricted_view.setVisibility(View.GONE);
            VtnLog.debug("DEBUG: RestrictedView disabled based on Auth User");
            return;
        }

        if (!canAllowRestrictedViewing()) {
            vtn_restricted_view.setVisibility(View.GONE);
            VtnLog.debug("DEBUG: RestrictedView disabled based on Page level");
            return;
        }

        JSONObject meta = VtnBaseApiConfig.getRestrictedViewingObject(mContext);
        // Missing metadata returns without changing the overlay's visibility.
        if(meta == null) {
            return;
        }

        final VtnRestrictedViewingData mVtnRestrictedViewingData = new VtnRestrictedViewingData(meta);
        VtnLog.debug("DEBUG: isRestrictedViewShow: " + isRestrictedViewShow);
        VtnLog.debug("DEBUG: isRestrictedViewOnRecurringState: " + isRestrictedViewOnRecurringState);

        // For example, with limit 30 and interval 60, a fresh session waits 30 seconds. After an
        // action button routes away, the recurring flag makes the next check wait 60 seconds, and
        // the flag is cleared here so later waits return to the limit.
        long delayTime = mVtnRestrictedViewingData.getLimitInSecs();
        if(isRestrictedViewOnRecurringState) {
            isRestrictedViewOnRecurringState = false;
            delayTime = mVtnRestrictedViewingData.getIntervalInSecs();
        }

        VtnLog.debug("DEBUG: delayTime: " + delayTime);

        // Two-phase cycle. A first call only schedules a timer, clearing any earlier one so at
        // most one is pending. When the timer fires, it sets the show flag and re-enters to
        // display the overlay.
        if(!isRestrictedViewShow) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRestrictedViewShow = true;
                    checkAndRenderRestrictedView();
                }
            }, (delayTime) * 1000L);
            return;
        }

        // Cleared before showing, so the next check after this one schedules a new wait instead of
        // showing again at once.
        isRestrictedViewShow = false;
        vtn_restricted_view.setVisibility(View.VISIBLE);
        VtnLog.debug("DEBUG: vtn_restricted_view: " + vtn_restricted_view.isShown());

        // The message is formatted as HTML before it is displayed.
        restrictedMessage.setText(VtnUtils.formatHTML(mVtnRestrictedViewingData.getMessage()));

        boolean canShowPrimaryAction = mVtnRestrictedViewingData.metaActionButtonPrimary().canShow();
        primaryActionHolder.setVisibility(canShowPrimaryAction ? View.VISIBLE : View.GONE);
        // Labels are set even when a holder is hidden, so a hidden button still carries its text.
        btn_restricted_action_primary.setText(mVtnRestrictedViewingData.getActionButtonPrimary().getLabel());

        boolean canShowSecondaryAction = mVtnRestrictedViewingData.metaActionButtonSecondary().canShow();
        secondaryActionHolder.setVisibility(canShowSecondaryAction ? View.VISIBLE : View.GONE);
        btn_restricted_action_secondary.setText(mVtnRestrictedViewingData.getActionButtonSecondary().getLabel());

        // The divider is made visible here only when both actions show. Otherwise it is hidden.
        if(mVtnRestrictedViewingData.metaActionButtonPrimary().canShow() && mVtnRestrictedViewingData.metaActionButtonSecondary().canShow()) {
            buttonDivider.setVisibility(View.VISIBLE);
        } else {
            buttonDivider.setVisibility(View.GONE);
        }

        // The placeholder click listener keeps the button clickable. The real action runs in the
        // touch listener, which returns false so normal press handling still proceeds.
        btn_restricted_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_restricted_action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                VtnNodeUrl nodeUrl = mVtnRestrictedViewingData.getActionButtonPrimaryNodeUrl();
                // Only a node URL with a route triggers navigation; otherwise the touch does
                // nothing here.
                if(nodeUrl != null && nodeUrl.hasRoute()) {
                    // Disabling the button stops Android from delivering further touch events to
                    // this listener, so one gesture routes only once.
                    btn_restricted_action_primary.setEnabled(false);
                    btn_restricted_action_primary.setFocusableInTouchMode(false);
                    // Marks the recurring state so the next check waits the interval instead of
                    // the initial limit.
                    isRestrictedViewOnRecurringState = true;
                    VtnRouter.routeNavUrl(mContext, nodeUrl, nodeUrl.getUrlParams());
                    vtn_restricted_view.setVisibility(View.GONE);
                }
                return false;
            }
        });

        btn_restricted_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_restricted_action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                VtnNodeUrl nodeUrl = mVtnRestrictedViewingData.getActionButtonSecondaryNodeUrl();
                if(nodeUrl != null && nodeUrl.hasRoute()) {
                    btn_restricted_action_secondary.setEnabled(false);
                    btn_restricted_action_secondary.setFocusableInTouchMode(false);
                    // Same recurring rule as the primary action: the next wait uses the interval.
                    isRestrictedViewOnRecurringState = true;
                    VtnRouter.routeNavUrl(mContext, nodeUrl, nodeUrl.getUrlParams());
                    vtn_restricted_view.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Page-level gate, checked after the API configuration and authentication gates. Returning
     * false hides the overlay on this page.
     */
    protected abstract boolean canAllowRestrictedViewing();

}
