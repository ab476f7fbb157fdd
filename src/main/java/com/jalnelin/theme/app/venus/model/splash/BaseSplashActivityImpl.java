/*
 * Runs app startup behind a splash screen. It may first wait for a consent tool, then makes sure a
 * device id exists, loads server config (a salt check may clear cached data first), fetches
 * routing data for the start URL and turns the router result into a target Intent. Home-type
 * targets prefetch their page data before launch, with a 100-second timer as a backstop. Flags
 * shared across lifecycle callbacks control the launch: onPause and onResume defer it while in the
 * background, an optional splash video can hold it until playback ends, and
 * mIsSplashTargetExecuted keeps it from running twice.
 */
package com.jalnelin.theme.app.venus.model.splash;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.segment.analytics.Analytics;
import com.sibboventures.sibbocmp2.SibboCMP;
import com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.mobile.model.bridge.library.segmentAnalytics.VtnLibraryBridgeSegmentAnalytics;
import com.jalnelin.base.mobile.model.fcm.lib.VtnFcmUtils;
import com.jalnelin.base.v2.api.beacon.VtnApiBeaconAppDetails;
import com.jalnelin.base.v2.api.routing.cache.VtnGetCacheableRoutingHandle;
import com.jalnelin.base.v2.api.salt.VtnSaltAPIController;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineLandingPage;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.auth.authpage.authtoken.receiver.VtnTokenStateReceiver;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.gridwidget.BaseHomeGridPageActivityImpl;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.object.VtnCommentsCardObject;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.live.BaseVideoLivePageActivityImpl;
import com.jalnelin.theme.app.venus.model.webview.BaseHomeWebViewActivityImpl;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import org.json.JSONObject;

public abstract class BaseSplashActivityImpl extends VtnBaseAppCompatActivity {

    private Context mContext;
    /**
     * Shared by the network retry loops and the prefetch timeout. Each scheduling site calls
     * removeCallbacksAndMessages(null) before posting, so at most one callback from this class is
     * pending at a time, and onDestroy drops whatever remains.
     */
    private Handler mHandler = new Handler();
    private TextView mLoaderMsg;
    private View hld_form_loader;
    private Intent mTargetIntent;
    private VtnFcmData mVtnFcmData;
    private final long MIN_SPLASH_TIME = 2000;
    /**
     * Absolute wall-clock time in ms, set in executeVtnOnCreate as the current time plus
     * MIN_SPLASH_TIME, e.g. 1000 + 2000 = 3000.
     */
    private long mMinSplashTime;
    private VtnLibraryBridgeSegmentAnalytics mVtnLibraryBridgeSegmentAnalytics;
    private VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;

    /**
     * Set only when the video config asks to wait for the video; handleSplashTarget then launches
     * only after mSplashVideoPlaybackCompleted turns true, which the completion or error listener
     * sets.
     */
    private boolean mWaitForVideoPlaybackComplete = false;
    private boolean mSplashVideoPlaybackCompleted = false;
    private View mVideoHolder;
    private VideoView mPlayer;
    /**
     * False between onPause and onResume. A launch attempted in that window sets
     * mIsSplashScreenOnBg so that onResume retries it; mIsSplashTargetExecuted makes the launch
     * one-shot.
     */
    private boolean mCanExecuteSplashScreen = true;
    private boolean mIsSplashScreenOnBg = false;
    private boolean mIsSplashTargetExecuted = false;
    /**
     * Lets the prefetch runnable act once, although both the prefetch callback and the timeout may
     * run it.
     */
    private boolean mIsPrefetchHandled;
    /**
     * onResume starts startup only while both this flag and mWaitingForCMPLoading are false.
     * executeVtnOnCreate sets this flag first so that startup never repeats.
     */
    private boolean mIsVtnOnCreateExecuted = false;
    private boolean mWaitingForCMPLoading = false;
    private VtnTokenStateReceiver mVtnTokenStateReceiver = new VtnTokenStateReceiver();
    public VtnUserProfile mVtnUserProfile = new VtnUserProfile(this);
    /**
     * URL whose route is fetched. It comes from an http(s) intent URI or an internal notification
     * URL, and otherwise is filled by getRequestURL. isDeepLinkURL makes the launch start the home
     * action route before the target.
     */
    private String mReqUrl;
    private boolean isDeepLinkURL = false;

    /**
     * Playback position in ms, saved in onPause and restored in onResume; 0 means nothing was
     * saved, so no seek happens.
     */
    private int _SPLASH_VIDEO_LAST_KNOWN_POSITION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared so that onResume or the consent callback will still run startup once.
        mIsVtnOnCreateExecuted = false;
        mContext = this;
        createAndStoreSessionID();
        // Resets static state left by an earlier launch in the same process before startup begins.
        VtnCommentsCardObject.clearCommentsCardList();
        VtnEpgUtils.isGetEpgApiInitiated = false;

        VtnLog.setup(mContext, getResources().getBoolean(R.bool.vtn_enable_log));
        VtnLog.trace("SPLASH_ACTIVITY", "APP_VERSION: " + getString(R.string.vtn_app_version));

        // The layout is shown right away so the loader message is visible while the consent tool
        // may still be pending; executeVtnOnCreate sets it again later.
        setContentView(R.layout.vtn_splash_screen);
        mLoaderMsg = (TextView) findViewById(R.id.vtn_loader_msg);
        hld_form_loader = findViewById(R.id.hld_form_loader);

        if (!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
        } else {
            updateLoaderMsg(null);
        }

        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);
        // With consent management active, startup goes through the consent path; otherwise it runs
        // now. In both cases the onResume after onCreate finds either mIsVtnOnCreateExecuted or
        // mWaitingForCMPLoading set, so startup does not run twice.
        if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {
            checkAndExecuteCMPOnLaunch();
        } else {
            executeVtnOnCreate();
        }

    }

    private void createAndStoreSessionID() {
        if (mContext == null) {
            return ;
        }

        VtnLog.trace("VTN_BEACON_CALL: createAndStoreSessionID");

        // Base-36 launch time, a hyphen and 9 random characters; e.g. a time of 1000 ms gives "rs"
        // (27*36 + 28), so the id is "rs-" followed by nine characters.
        String sessionId = Long.toString(System.currentTimeMillis(), 36) + "-" + VtnUtils.getSecureRandomString(9);
        VtnUtils.setSessionID(mContext, sessionId);
    }

    private void checkAndExecuteCMPOnLaunch() {
        // Checks the same condition as onCreate; both fallback branches start startup directly.
        if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {
            SibboCMP sibboCMP = new SibboCMP(mContext);

            // Receives the consent tool's result in msg.obj. Boolean.TRUE.equals treats null or
            // false as "not shown".
            Handler sibboHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    VtnLog.trace("SIBBO", "MSG: " + msg);
                    Boolean isCmpShowed = (Boolean) msg.obj;
                    VtnLog.trace("SIBBO", "isShowed: " + isCmpShowed);

                    // Clearing the flag lets onResume run executeVtnOnCreate. A tool that was not
                    // shown brings no later onResume, so startup runs here.
                    mWaitingForCMPLoading = false;
                    if (!Boolean.TRUE.equals(isCmpShowed) && !mIsVtnOnCreateExecuted) {
                        executeVtnOnCreate();
                    }
                }
            };

            VtnLog.trace("SIBBO", "CMP ConsentString: " + sibboCMP.getConsentString());

            // The tool is shown only when GDPR is not reported as applying and no consent string
            // is stored; in every other case startup goes ahead at once.
            if (!VtnGDPRUtils.isGDPRApplies(mContext) && sibboCMP.getConsentString() == null) {
                // Set before the tool opens so that an onResume during the tool does not start
                // startup early.
                mWaitingForCMPLoading = true;
                sibboCMP.showConsentTool(Boolean.TRUE, sibboHandler);
            } else {
                executeVtnOnCreate();
            }
        } else {
            executeVtnOnCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Allows the launch again; onPause had blocked it.
        mCanExecuteSplashScreen = true;

        // Resumes an unfinished splash video from the saved position, but only if onPause stored a
        // position above 0.
        if (getResources().getBoolean(R.bool.vtn_splash_video_player) && !mSplashVideoPlaybackCompleted) {
            if (_SPLASH_VIDEO_LAST_KNOWN_POSITION > 0 && mPlayer != null) {
                mPlayer.seekTo(_SPLASH_VIDEO_LAST_KNOWN_POSITION);
                mPlayer.start();
            }
        }

        // Covers the case where the consent tool was shown: its handler cleared the wait flag, and
        // returning to this activity starts startup here.
        if (mIsVtnOnCreateExecuted == false && mWaitingForCMPLoading == false) {
            executeVtnOnCreate();
        }

        // A launch deferred while the activity was paused runs now that it is visible again.
        if (mIsSplashScreenOnBg) {
            mIsSplashScreenOnBg = false;
            executeSplashTarget();
        }
    }

    private void executeVtnOnCreate() {
        // Set before anything else so that re-entry from onResume or the consent handler can't
        // repeat startup.
        mIsVtnOnCreateExecuted = true;

        VtnLog.trace("FCM TOKEN", new VtnUserProfile(mContext).getPushNotificationToken());
        new VtnFcmUtils(this).checkForPushNotificationTokenUpdate();
        askNotificationPermission();

        checkAndStartSegmentAnalytics();
        checkAndRegisterTokenExpiryReceiver();

        // Re-inflating the layout replaces the views, so the loader references must be looked up
        // again, or updates would go to detached views.
        setContentView(R.layout.vtn_splash_screen);
        mLoaderMsg = findViewById(R.id.vtn_loader_msg);
        hld_form_loader = findViewById(R.id.hld_form_loader);

        if (!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
        } else {
            updateLoaderMsg(null);
        }

        mMinSplashTime = System.currentTimeMillis() + MIN_SPLASH_TIME;

        mVideoHolder = findViewById(R.id.vtn_splash_video_hld);
        mPlayer = (VideoView) findViewById(R.id.vtn_splash_video);

        // An incoming URI that starts with "http" (case-insensitive, so https too) becomes the
        // request URL and counts as a deep link.
        Intent intent = this.getIntent();
        if (intent != null) {
            String action   = intent.getAction();
            Uri    data     = intent.getData();
            VtnLog.trace("SPLASH_ACTIVITY", "action: " + action);
            VtnLog.trace("SPLASH_ACTIVITY", "data: " + data);

            if (data != null) {
                String urlStr = String.valueOf(data);
                if (urlStr.toLowerCase().startsWith("http") == true) {
                    mReqUrl = urlStr;
                    isDeepLinkURL = true;
                }
            }

            // Notification data is read from the same intent. An internal URL overrides the URI
            // above because it is assigned later; an external URL is opened only after the target
            // launches, in executeSplashTarget.
            mVtnFcmData = new VtnFcmData(this, intent);
            if (mVtnFcmData.isValid()) {
                VtnLog.trace("SPLASH_ACTIVITY", "getUrl: " + mVtnFcmData.getUrl());
                VtnLog.trace("SPLASH_ACTIVITY", "getUrlType: " + mVtnFcmData.getUrlType());
                VtnLog.trace("SPLASH_ACTIVITY", "isInternalURL: " + mVtnFcmData.isInternalURL());
                VtnLog.trace("SPLASH_ACTIVITY", "getTitle: " + mVtnFcmData.getTitle());
                VtnLog.trace("SPLASH_ACTIVITY", "getMessage: " + mVtnFcmData.getMessage());

                if (mVtnFcmData.isInternalURL()) {
                    mReqUrl = mVtnFcmData.getUrl();
                    isDeepLinkURL = true;
                }
            }
        }

        // When offline but with downloaded videos, the offline landing page replaces the splash.
        if (!VtnUtils.isNetworkAvailable(mContext) && VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
            startActivity(BaseOfflineLandingPage.getVtnIntent(mContext));
            finish();
            VtnAppAnimation.overridePendingTransition(this);
        } else if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {
            SibboCMP sibboCMP = new SibboCMP(mContext);
            boolean isGDPRApplies = VtnGDPRUtils.isGDPRApplies(mContext);
            String consentString = sibboCMP.getConsentString();
            VtnLog.trace("SIBBO", "CMP ConsentString: " + consentString);
            VtnLog.trace("SIBBO", "GDPR-Applies: " + isGDPRApplies);

            try {
                boolean googleInfoConsent;
                googleInfoConsent = sibboCMP.isThirdDataConsentVendorStatus("google_info");
                VtnGDPRUtils.setGoogleInfoConsent(googleInfoConsent);
                VtnLog.trace("SIBBO", "Google Info - Status: " + VtnGDPRUtils.getGoogleInfoConsent());
            } catch (NullPointerException e) {
            }

            if (isGDPRApplies && !VtnUtils.isEmptyStr(consentString)) {
                new VtnFcmUtils(this).configureDataCollection(mContext);
            }
        }

        VtnUserProfile vtnUserProfile = new VtnUserProfile(this);

        // A guest id above 0 means the device is already identified, so config loads now;
        // otherwise the device id is prepared first and fetchConfig runs in its callback.
        if (vtnUserProfile.getGuestId() > 0) {
            fetchConfig();
        } else {
            vtnUserProfile.prepareDeviceId(new Runnable() {
                public void run() {
                    fetchConfig();
                }
            });
        }

        printHashKey(this);
        // Runs after mVideoHolder and mPlayer were found above, which checkAndPlayVideo depends
        // on.
        checkAndPlayVideo();
    }

    private String getRequestURL() {
        // When the auth callout is enabled, signed-in users start at the home page and everyone
        // else at the auth callout page; otherwise the home page is used.
        if (VtnServerConfig.canProceedWithAuthCalloutPageYN(mContext)) {
            VtnUserProfile vtnUserProfile = new VtnUserProfile(this);
            if (vtnUserProfile.isAuth()) {
                return VtnServerConfig.getHomePageURL(mContext);
            } else {
                return VtnServerConfig.getAuthCalloutPageURL(mContext);
            }
        } else {
            return VtnServerConfig.getHomePageURL(mContext);
        }
    }

    /**
     * Helper Methods.
     */
    private void checkAndRegisterTokenExpiryReceiver() {
        boolean isJwtEnabled = getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication);
        VtnLog.trace("isJWTEnabled: " + isJwtEnabled);
        // When JWT authentication is enabled, removes the token-expiry receiver's registration;
        // with it disabled nothing happens.
        if (isJwtEnabled) {
            mVtnTokenStateReceiver.unRegisterTokenExpiryReceiver(mContext);
        }
    }

    private void checkAndStartSegmentAnalytics() {
        // Installs the analytics singleton only when the bridge reports the library available.
        // Both errors are swallowed so that a missing class or a rejected singleton setup does not
        // stop startup.
        try {
            mVtnLibraryBridgeSegmentAnalytics = new VtnLibraryBridgeSegmentAnalytics(mContext);
            if (mVtnLibraryBridgeSegmentAnalytics.isAvailable()) {
                Analytics.setSingletonInstance(
                        new Analytics.Builder(
                                mContext,
                                getResources().getString(R.string.vtn_segment_analytics_key)
                        ).trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                                .recordScreenViews() // Enable this to record screen views automatically!
                                .build()
                );
            }
        } catch (NoClassDefFoundError | IllegalStateException err) {
            // do nothing
        }
    }

    private void updateLoaderMsg(final String msg) {
        // A null message hides the text and, in video mode, the loader holder; a non-null one
        // shows both. Before the layout is set, mLoaderMsg is null and the call does nothing.
        if (mLoaderMsg != null) {
            mLoaderMsg.setText(msg != null ? msg : "");
            mLoaderMsg.setVisibility(msg != null ? View.VISIBLE : View.GONE);
            if (getResources().getBoolean(R.bool.vtn_splash_video_player)) {
                hld_form_loader.setVisibility(msg == null?View.GONE:View.VISIBLE);
            }
        }
    }

    private void updateLoaderMsgForNoInternet() {
        updateLoaderMsg(getString(R.string.vstr_no_data_connection_available_retrying));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retries and the prefetch timeout so that none of them runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks the launch while paused; executeSplashTarget then defers it until onResume.
        mCanExecuteSplashScreen = false;

        if (getResources().getBoolean(R.bool.vtn_splash_video_player) && !mSplashVideoPlaybackCompleted) {
            if (mPlayer != null) {
                _SPLASH_VIDEO_LAST_KNOWN_POSITION = mPlayer.getCurrentPosition();
            }
        }
    }

    private void fetchConfig() {
        // Without a network, shows the retry message and polls every 2000 ms, replacing any
        // callback already pending, until the network returns.
        if (!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            }, 2000);
            return;
        }

        updateLoaderMsg(null);
        VtnBaseApiConfig.getConfig(
                mContext,
                new VtnBaseApiConfig.OnBaseApiConfig() {
                    @Override
                    public void onConfig(VtnBaseApiConfig apiConfig) {
                        String routingURL = VtnServerConfig.getRoutingApiURL(mContext);
                        // No routing URL means no usable config yet, so the whole config load is
                        // retried after 2000 ms.
                        if (routingURL == null) {
                            VtnLog.trace("SPLASH_ACTIVITY", "NO CACHE CONFIG AVAILABLE. RETRYING NOW...");

                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchConfig();
                                }
                            }, 2000);
                        } else if (VtnBaseApiConfig.isCacheEnabledYN(mContext)) {
                            VtnLog.trace("VTN_CACHE: Salt initial call");

                            // With caching enabled, the salt check runs first. A changed salt
                            // config clears cached data before the routing fetch so that stale
                            // cache is not served; an unchanged one proceeds directly.
                            VtnSaltAPIController mVtnSaltAPIController = new VtnSaltAPIController(mContext) {
                                @Override
                                public void onVtnSaltConfigChanged() {
                                    VtnPreferences.clearAllCachedDataOnly(mContext);
                                    fetchRoutingData();
                                }

                                @Override
                                public void onVtnSaltConfigCompleted() {
                                    fetchRoutingData();
                                }
                            };
                            mVtnSaltAPIController.checkAndTriggerSaltAPI(true);
                        } else {
                            fetchRoutingData();
                        }
                    }
                }
        );
    }

    private void fetchRoutingData() {
        // Same 2000 ms network poll as fetchConfig, but restarts only the routing step.
        if (!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData();
                }
            }, 2000);
            return;
        }

        updateLoaderMsg(null);
        // Only fills the URL when no deep link or notification set it.
        if (mReqUrl == null || "".equals(mReqUrl)) {
            mReqUrl = getRequestURL();
        }

        new VtnGetCacheableRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                // Only fresh responses are written to the cache, so cached ones are not stored
                // again.
                if (!isAPIDataServedFromCache()) {
                    __populateRawDataFromAPIForCache(mContext, response);
                }
                VtnRouter router = new VtnRouter(response);
                // Records the requested URL as the route source for the intent the router builds.
                router.setRouteSourceUrl(mReqUrl);
                handleRouterModel(router);
            }

            @Override
            protected void onError() {
                // Errors retry through the shared handler, so a later retry replaces an earlier
                // pending one.
                delayedRetry(mHandler);
            }

        }.setURL(mReqUrl).fetch();
    }

    private void handleRouterModel(final VtnRouter router) {
        // The app-details beacon is sent on every routing result, whichever branch runs next.
        VtnApiBeaconAppDetails mVtnApiBeaconAppDetails = new VtnApiBeaconAppDetails(this);
        mVtnApiBeaconAppDetails.fetch(VtnBaseApiConfig.getNotificationTrackURL(mContext));

        final Intent mLocalTargetIntent = router.getIntentToLoad(mContext);

        // The four home intent names prefetch their page data before launch; any other target
        // launches at once.
        if (
                "HOME".equals(router.getIntentName()) ||
                        "HOME_LIVE_PAGE".equals(router.getIntentName()) ||
                        "HOME_WEBVIEW_PAGE".equals(router.getIntentName()) ||
                        "HOME_GRID_PAGE".equals(router.getIntentName())
        ) {
            VtnLog.trace("PREFETCH", "REQUESTED");
            mIsPrefetchHandled = false;
            // May run from the prefetch callback and from the timeout. The first call wins: it
            // sets mIsPrefetchHandled and clears the handler, which also cancels the timeout, and
            // later calls only log.
            Runnable mVtnExecuteSplashTarget = new Runnable() {
                @Override
                public void run() {
                    if (mIsPrefetchHandled == false) {
                        mTargetIntent = mLocalTargetIntent;
                        mHandler.removeCallbacksAndMessages(null);
                        VtnLog.trace("PREFETCH", "DATA READY");
                        mIsPrefetchHandled = true;
                        handleSplashTarget();
                    } else {
                        VtnLog.trace("PREFETCH", "DUPLICATE TRIGGER");
                    }
                }
            };

            switch (router.getIntentName()) {
                case "HOME_LIVE_PAGE" :
                    BaseVideoLivePageActivityImpl.prefetchVtnPageData(mContext, mLocalTargetIntent, mVtnExecuteSplashTarget);
                    break ;

                case "HOME_WEBVIEW_PAGE" :
                    BaseHomeWebViewActivityImpl.prefetchVtnPageData(mContext, mLocalTargetIntent, mVtnExecuteSplashTarget);
                    break ;

                case "HOME_GRID_PAGE":
                    BaseHomeGridPageActivityImpl.prefetchVtnPageData(mContext, mLocalTargetIntent, mVtnExecuteSplashTarget);
                    break ;

                // "HOME" reaches this default branch.
                default:
                    BaseHomeActivityImpl.prefetchVtnHomeData(mContext, mLocalTargetIntent, mVtnExecuteSplashTarget);
                    break ;
            }

            // 100000 ms is 100 s. If the prefetch finished synchronously above, this timeout still
            // fires later but only logs a duplicate.
            mHandler.removeCallbacksAndMessages(null);
            // Proceed anyway if the prefetch does not finish in time
            mHandler.postDelayed(mVtnExecuteSplashTarget, 100000);
        } else {
            mTargetIntent = mLocalTargetIntent;
            handleSplashTarget();
        }
    }

    private void handleSplashTarget() {
        // While waiting for the video, an unfinished video leaves launching to
        // onVtnSplashScreenVideoPlaybackCompleted, which reuses the mTargetIntent already set.
        if (mWaitForVideoPlaybackComplete == true) {
            if (mSplashVideoPlaybackCompleted) {
                executeSplashTarget();
            }
        } else {
            executeSplashTarget();
        }
    }

    private void executeSplashTarget() {
        // A null target means routing is not done yet; a video that ends first does nothing here,
        // and routing launches later because playback is already marked complete.
        if (mTargetIntent != null) {
            VtnLog.trace("SPLASH TARGET REQUEST: INITIATE");
            if (mIsSplashTargetExecuted) {
                VtnLog.trace("DUPLICATE: SPLASH TARGET REQUEST");
                return ;
            }

            if (mCanExecuteSplashScreen == false) {
                mIsSplashScreenOnBg = true;
                VtnLog.trace("SPLASH TARGET REQUEST: STOP");
                return ;
            }

            mIsSplashTargetExecuted = true;

            // The fallback activity starts before the target, so the target ends up above it.
            checkAndLaunchFallBackLandingActivity();
            startActivity(mTargetIntent);

            // An external notification URL opens after the target, so it sits on top.
            if (mVtnFcmData != null && mVtnFcmData.isValid() && !mVtnFcmData.isInternalURL()) {
                Intent mNotificationExternalURLIntent = mVtnFcmData.getExternalUrlIntent();
                if (mNotificationExternalURLIntent != null) {
                    startActivity(mNotificationExternalURLIntent);
                }
            }
            // Finishing removes the splash from the back stack.
            finish();
            VtnAppAnimation.overridePendingTransition(this);
        }
    }

    private void checkAndLaunchFallBackLandingActivity() {
        if (mContext == null) {
            return ;
        }

        // Only for deep links: builds a router from the configured home action route, its source
        // URL and its params. ActivityNotFoundException is ignored so that the target still
        // launches.
        if (isDeepLinkURL == true && VtnServerConfig.getHomeActionURL(mContext) != null) {
            VtnNodeUrl vtnHomeActionURL = VtnServerConfig.getHomeActionURL(mContext);
            if (vtnHomeActionURL.hasRoute() == true) {
                VtnRouter router = new VtnRouter(vtnHomeActionURL.getRoute().getRouteData());
                router.setRouteSourceUrl(vtnHomeActionURL.getNavURL());
                router.setRouteSourceUrlParams(vtnHomeActionURL.getUrlParams());

                final Intent intentToLoad = router.getIntentToLoad(mContext);
                try {
                    startActivity(intentToLoad);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    private void onVtnSplashScreenVideoPlaybackCompleted() {
        // Marks the video done, tries the launch, then may hide the video.
        mSplashVideoPlaybackCompleted = true;
        executeSplashTarget();
        checkForVideoSplashFallback();
    }

    private void checkForVideoSplashFallback() {
        // Hides the video holder only when video mode is on, looping is off, playback has
        // completed and fallback-to-poster is on, leaving whatever lies beneath visible.
        if (getResources().getBoolean(R.bool.vtn_splash_video_player) &&
                !getResources().getBoolean(R.bool.vtn_splash_video_loop) &&
                mSplashVideoPlaybackCompleted &&
                getResources().getBoolean(R.bool.vtn_splash_video_fallback_to_poster)
        ) {
            mVideoHolder.setVisibility(View.INVISIBLE);
        }
    }

    private void checkAndPlayVideo() {
        if (getResources().getBoolean(R.bool.vtn_splash_video_player)) {
            mVideoHolder.setVisibility(View.VISIBLE);

            if (getResources().getBoolean(R.bool.vtn_splash_video_wait_for_complete)) {
                mWaitForVideoPlaybackComplete = true;
            }

            // Builds an android.resource URI for the raw video in this package; listeners are
            // attached before start.
            String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_video_asset;

            mPlayer.setOnCompletionListener(getVtnVideoCompletionListener());
            mPlayer.setOnErrorListener(getVtnVideoErrorListener());
            mPlayer.setVideoURI(Uri.parse(videoPath));
            mPlayer.start();
        } else {
            mVideoHolder.setVisibility(View.INVISIBLE);
        }
    }

    private MediaPlayer.OnErrorListener getVtnVideoErrorListener() {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error counts as completion so that the launch is not blocked.
                // Returning true tells VideoView the error is handled, so it shows no error
                // dialog.
                onVtnSplashScreenVideoPlaybackCompleted();
                return true;
            }
        };
    }

    private MediaPlayer.OnCompletionListener getVtnVideoCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mMediaPlayer) {
                // Looping restarts from 0 but still reports completion on every cycle; since the
                // launch is one-shot, later cycles do not launch again.
                if (getResources().getBoolean(R.bool.vtn_splash_video_loop)) {
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }

                onVtnSplashScreenVideoPlaybackCompleted();
            }
        };
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks only on API 33 and above, when the permission isn't granted and no rationale is
            // due; when a rationale is due, nothing is requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Directly ask for the permission.
                    // The registered activity result launcher gets the result of this request.
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }

    }

    /**
     * Registered at field initialization, before the activity starts, as registerForActivityResult
     * requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // The result is not used.
                    });

    private void printHashKey(Context pContext) {
    }

}
