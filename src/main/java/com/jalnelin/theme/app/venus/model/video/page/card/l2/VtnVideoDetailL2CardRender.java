/*
 * Builds and binds a video detail card. getCardView inflates the layout, and
 * renderVideoDetailFrame fills it from a VtnVideoDetailsWidget, keeping view lookups in a holder
 * stored as the card's tag so later renders of the same card skip them. Each render sets the texts
 * and decides which buttons show, using the video's server flags and the sign-in state. It
 * attaches touch handlers that lead to playback, navigation through the subclass's
 * fireOnVtnCardClicked, offline download, watchlist requests or a share intent. Shared state is
 * the instance flag mWatchAdd, written by renders, tap handlers and network callbacks, plus two
 * static fields that every instance reads for a one-shot auto action. renderVideoDetailFrame
 * expects a card made by getCardView, because it looks up that layout's view ids, and it ends by
 * calling updateDetailCardItemVisibility.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.download.VtnApiAddDownloadHistory;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the navigation for button taps through fireOnVtnCardClicked and may adjust the
 * bound views in updateDetailCardItemVisibility. Everything else, including download and watchlist
 * requests, runs here with the context given to the constructor.
 */
public abstract class VtnVideoDetailL2CardRender {

    /**
     * Used to inflate, read strings, sign-in state and download records, show toasts and start
     * activities. playVideo launches the player only when this is an Activity, and activity-state
     * invalidation runs only when it is a VtnBaseAppCompatActivity.
     */
    private final Context mContext;
    /**
     * Set true by an add tap and set false by a remove tap or a failed add request. Because those
     * callbacks outlive a render, the value can change between renders of this instance.
     */
    private boolean mWatchAdd;

    /**
     * Static, so one pending auto action is shared by every renderer in the process, and the first
     * render after the deadline in the next field consumes it.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * Deadline in System.currentTimeMillis terms. The auto action may run only on a render
     * strictly after this time.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER;

    public VtnVideoDetailL2CardRender(Context pContext) {
        mContext = pContext;
    }

    public ViewGroup getCardView(ViewGroup pParent) {
        // attachToRoot is false, so the parent only supplies layout parameters and the caller adds
        // the view itself. The cast requires the layout's root to be a ViewGroup.
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_video_detail_l2, pParent, false);
    }

    public void renderVideoDetailFrame(final ViewGroup mCardView, Object pDataObj) {
        // Any other data object leaves the card untouched, so it keeps whatever it showed before.
        if (!(pDataObj instanceof VtnVideoDetailsWidget)) {
            return;
        }
        final VtnVideoDetailsWidget mVtnVideoDetailsWidget = (VtnVideoDetailsWidget) pDataObj;
        final VtnVideoData mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

        VtnVideoDetailL2CardVH mCardVH = null;

        // A card rendered before carries its holder in the tag, so the findViewById lookups below
        // run only on the first render of each card view.
        if (mCardView.getTag() instanceof VtnVideoDetailL2CardVH) {
            mCardVH = (VtnVideoDetailL2CardVH) mCardView.getTag();
        }

        if (mCardVH == null) {
            mCardVH = new VtnVideoDetailL2CardVH();

            mCardVH.title = (TextView) mCardView.findViewById(R.id.title);
            mCardVH.movie = (TextView) mCardView.findViewById(R.id.movie);
            mCardVH.duration = (TextView) mCardView.findViewById(R.id.duration);
            mCardVH.btn_primary = (TextView) mCardView.findViewById(R.id.btn_primary);
            mCardVH.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);
            mCardVH.btn_play_trailer = mCardView.findViewById(R.id.btn_play_trailer);
            mCardVH.btn_download = mCardView.findViewById(R.id.btn_download);
            mCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardVH.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);
            mCardVH.btn_share = mCardView.findViewById(R.id.btn_share);

            mCardVH.label_download = (TextView) mCardView.findViewById(R.id.label_download);

            mCardVH.hld_btn_group = mCardView.findViewById(R.id.hld_btn_group);

            mCardVH.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            mCardVH.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
            mCardVH.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
            mCardVH.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
            mCardVH.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);

            mCardVH.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
            mCardVH.info_desc_title = (TextView) mCardView.findViewById(R.id.info_desc_title);
            mCardVH.info_desc_info = (TextView) mCardView.findViewById(R.id.info_desc_info);

            mCardVH.hld_dummy_left = mCardView.findViewById(R.id.hld_dummy_left);
            mCardVH.hld_dummy_right = mCardView.findViewById(R.id.hld_dummy_right);

            mCardView.setTag(mCardVH);
        }

        // Final copy so the anonymous touch listeners can capture the holder.
        final VtnVideoDetailL2CardVH finalMCardVH = mCardVH;
        // Counts the shown action holders among trailer, download, watchlist and share. The count
        // decides the spacers and the whole button group near the end.
        int  mVisibleActionCount = 0;

        mCardVH.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));

        mCardVH.movie.setText(getMovieName(mVtnVideoData));
        // An empty string from getMovieName means there is no movie name, which collapses the line
        // instead of leaving a blank row.
        mCardVH.movie.setVisibility((VtnUtils.isEmptyStr(getMovieName(mVtnVideoData)) ? View.GONE : View.VISIBLE));

        mCardVH.duration.setText(getDuration(mVtnVideoData));
        mCardVH.duration.setVisibility((VtnUtils.isEmptyStr(getDuration(mVtnVideoData)) ? View.GONE : View.VISIBLE));

        boolean pShowPrimaryBtn   = false;

        // Only the first matching offer supplies the primary label, in the order upgrade,
        // subscription, login. A tap goes to triggerAction, which checks playability before these
        // three, so on a playable video the same button starts playback.
        if (mVtnVideoData.canShowUpgradeButtonYN()) {
            mCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowUpgradeButton().getLabel()));
            pShowPrimaryBtn = true;
        } else if (mVtnVideoData.canShowSubscriptionButtonYN()) {
            mCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowSubscriptionButton().getLabel()));
            pShowPrimaryBtn = true;
        } else if (mVtnVideoData.canShowLoginButtonYN()) {
            mCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowLoginButton().getLabel()));
            pShowPrimaryBtn = true;
        }

        mCardVH.btn_primary.setVisibility((pShowPrimaryBtn ? View.VISIBLE : View.GONE));

        // The real action lives in the touch listener wrapped by getTouchUpListener. Returning
        // false leaves the touch unconsumed, so the view's normal handling still runs.
        mCardVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        // true, true: after navigation the activity state is invalidated, and if
                        // playback is chosen it starts with autoplay on.
                        triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, true);
                        return false;
                    }
                }));

        boolean pShowSecondaryBtn = false;

        // Rent is the only offer for the secondary button. Without it the button is hidden but
        // keeps its listener.
        if (mVtnVideoData.canShowRentButtonYN()) {
            mCardVH.btn_secondary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowRentButton().getLabel()));
            pShowSecondaryBtn = true;
        }

        mCardVH.btn_secondary.setVisibility((pShowSecondaryBtn ? View.VISIBLE : View.GONE));

        mCardVH.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        triggerSecondaryBtnAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true);
                        return false;
                    }
                }));

        boolean pShowTrailerPlay = false;
        // The trailer holder needs both the trailer data and its show flag.
        if (mVtnVideoData.hasPlayVideoTrailer() && mVtnVideoData.canPlayVideoTrailerPrimary().canShow()) {
            pShowTrailerPlay = true;
        }

        mCardVH.hld_btn_play_trailer.setVisibility((pShowTrailerPlay ? View.VISIBLE : View.GONE));
        if(pShowTrailerPlay) mVisibleActionCount++;

        mCardVH.btn_play_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_play_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        // The trailer button triggers no action on this card
                        return false;
                    }
                }));

        boolean pShowDownload = false;
        // triggerVideoDownload checks this same gate, so for the same data a tap on the visible
        // button passes that method's first check.
        if (mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canShowDownloadOptionYN()) {
            mVisibleActionCount++;
            pShowDownload = true;
        }
        mCardVH.hld_btn_download.setVisibility((pShowDownload ? View.VISIBLE : View.GONE));

        mCardVH.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        triggerVideoDownload(mCardView, mVtnVideoData, mVtnVideoDetailsWidget);
                        return false;
                    }
                }));

        // Progress polling starts only when the download button is visible. The label is passed
        // weakly, and the chain ends once the label has been collected.
        if (pShowDownload) {
            checkAndPollForVideoDownloadProgress(
                    new WeakReference<>(mCardVH.label_download),
                    String.valueOf(mVtnVideoData.getVideoId())
            );
        }

        // mWatchAdd belongs to the renderer, not to one video. Once an add tap sets it, later
        // renders hide the add button whatever the server's watchlist flag says, until a remove
        // tap or a failed add clears it.
        boolean pShowAddWatchlist = !mWatchAdd && !mVtnVideoData.isInWatchlistYN();
        mCardVH.hld_btn_watchlist_add.setVisibility((pShowAddWatchlist ? View.VISIBLE : View.GONE));

        mCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        // The buttons swap at once, before the request is sent. addToWatchList
                        // undoes this only from its onError callback.
                        finalMCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
                        finalMCardVH.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                        mWatchAdd = true;
                        addToWatchList(mCardView, mVtnVideoData);
                        return false;
                    }
                }));

        boolean pShowRemoveWatchlist = false;
        // Add is hidden exactly when mWatchAdd or the server flag is true, so the second condition
        // holds whenever the first does, and remove ends up as the opposite of add.
        if (!pShowAddWatchlist && (mWatchAdd || mVtnVideoData.isInWatchlistYN())) {
            pShowRemoveWatchlist = true;
        }
        mCardVH.hld_btn_watchlist_remove.setVisibility((pShowRemoveWatchlist ? View.VISIBLE : View.GONE));

        mCardVH.btn_watchlist_remove.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        // These swap at once as well. deleteFromWatchList's onError does not
                        // restore them, so after a failed remove the add button keeps showing.
                        finalMCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                        finalMCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                        mWatchAdd = false;
                        deleteFromWatchList(mCardView, mVtnVideoData);
                        return false;
                    }
                }));

        boolean pShowWatchList = mVtnVideoData.canShowWatchListButtonYN();

        // Signed-out users never see either watchlist button, and the watchlist does not count as
        // an action. Signed-in users count it only when the server allows the button, while which
        // of add or remove shows still comes from the logic above.
        if(!new VtnUserProfile(mContext).isAuth()) {
            mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
            pShowWatchList = false;
        } else {
            if(pShowWatchList) {
                mVisibleActionCount++;
            }
        }

        // Read from the same flag as the visibility below, so the count and the shown share holder
        // agree.
        boolean pShowShareBtn = mVtnVideoData.canShowShareButtonYN();
        if(pShowShareBtn) {
            mVisibleActionCount++;
        }

        mCardVH.hld_btn_share.setVisibility((mVtnVideoData.canShowShareButtonYN() ? View.VISIBLE : View.GONE));

        mCardVH.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pTouchView, MotionEvent pEvent) {
                        triggerShareAction(mCardView, mVtnVideoData);
                        return false;
                    }
                }));

        // Exactly two visible actions turns on both spacer views, to balance the row. Any other
        // count hides the spacers.
        if(mVisibleActionCount == 2) {
            mCardVH.hld_dummy_left.setVisibility(View.VISIBLE);
            mCardVH.hld_dummy_right.setVisibility(View.VISIBLE);
        } else {
            mCardVH.hld_dummy_left.setVisibility(View.GONE);
            mCardVH.hld_dummy_right.setVisibility(View.GONE);
        }

        // With no counted actions the whole row collapses. Example: trailer plus share gives 2, so
        // both spacers show; adding download gives 3 and hides them.
        mCardVH.hld_btn_group.setVisibility((mVisibleActionCount > 0 ? View.VISIBLE : View.GONE));

        mCardVH.info_desc_title.setText(VtnUtils.formatHTML(mVtnVideoData.labels().section_title_for_description));
        String pVideoDescription = mVtnVideoData.getDescription();
        mCardVH.info_desc_info.setText(VtnUtils.formatHTMLRaw(pVideoDescription));
        // The section title is always set, but the whole block hides when the description is empty
        // or the server turns it off.
        mCardVH.info_desc_hld.setVisibility((VtnUtils.isEmptyStr(pVideoDescription) || !mVtnVideoData.showVideoDescriptionYN()) ? View.GONE : View.VISIBLE);
        // Lets links inside the HTML description respond to taps.
        mCardVH.info_desc_info.setMovementMethod(LinkMovementMethod.getInstance());

        // One-shot: the flag is cleared before the inner check, so a render past the deadline
        // consumes it even when the user is signed out or the video is playable. When it does
        // fire, the video is not playable, so triggerAction skips playback and navigates with
        // invalidation off.
        if (__VTN_SET_ACTION_AUTO_TRIGGER && (__VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis())) {
            __VTN_SET_ACTION_AUTO_TRIGGER = false;
            if(new VtnUserProfile(mContext).isAuth() && !mVtnVideoData.canPlayVideoYN()) {
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, false, true);
            }
        }
        VtnLog.trace("VIDEO DETAIL CARD RENDER: " + mVtnVideoData.getTitle());
        // Called last, so an override sees the final default visibility and this render does not
        // overwrite its changes.
        updateDetailCardItemVisibility(mCardVH);
    }

    /**
     * Does nothing here. Subclasses override it to hide or show holder items after each render.
     */
    protected void updateDetailCardItemVisibility(VtnVideoDetailL2CardVH pCardVH) {
    }

    /**
     * Returns an empty string when the video has no movie name. Otherwise it joins the localized
     * movie label, a colon and the name.
     */
    private String getMovieName(VtnVideoData pVtnVideoData) {
        String pItem = "";
        if (!VtnUtils.isEmptyStr(pVtnVideoData.getVideoMovieName())) {
            pItem += VtnUtils.formatHTML(mContext.getString(R.string.vstr_movie) + " : " + VtnUtils.formatHTML(pVtnVideoData.getVideoMovieName()));
        }
        return pItem;
    }

    /**
     * Returns an empty string when no formatted duration exists, and the render uses that to hide
     * the line.
     */
    private String getDuration(VtnVideoData pVtnVideoData) {
        String pItem = "";
        if (!VtnUtils.isEmptyStr(pVtnVideoData.getVideoDurationFormatted())) {
            pItem += VtnUtils.formatHTML(VtnUtils.formatHTML(pVtnVideoData.getVideoDurationFormatted()));
        }
        return pItem;
    }

    /**
     * Playback wins whenever the video is playable. Otherwise the first offer among upgrade,
     * subscription and login picks the navigation target, and with none of them the play entry's
     * own navigation URL is used. Every navigation path goes through fireOnVtnCardClicked and then
     * reqVtnInvalidateActivityState. pAutoPlayState matters only for playback, and
     * pInvalidateActivityState only for navigation.
     */
    private void triggerAction(ViewGroup pCard, VtnVideoData pVtnVideoData, VtnVideoDetailsWidget pVtnVideoDetailsWidget, boolean pInvalidateActivityState, boolean pAutoPlayState) {
        if (pVtnVideoData.canPlayVideoYN()) {
            playVideo(pCard, pVtnVideoData, pVtnVideoDetailsWidget, pAutoPlayState);
        } else if (pVtnVideoData.canShowUpgradeButtonYN()) {
            fireOnVtnCardClicked(pCard, pVtnVideoData.canShowUpgradeButton().getNavURL(), pVtnVideoData.canShowUpgradeButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(pVtnVideoData, pInvalidateActivityState);
        } else if (pVtnVideoData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(pCard, pVtnVideoData.canShowSubscriptionButton().getNavURL(), pVtnVideoData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(pVtnVideoData, pInvalidateActivityState);
        } else if (pVtnVideoData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(pCard, pVtnVideoData.canShowLoginButton().getNavURL(), pVtnVideoData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(pVtnVideoData, pInvalidateActivityState);
        } else {
            fireOnVtnCardClicked(pCard, pVtnVideoData.canPlayVideo().getNavURL(), pVtnVideoData.canPlayVideo().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(pVtnVideoData, pInvalidateActivityState);
        }
    }

    /**
     * Does nothing unless a rent offer exists. video_id and planid are added to the rent
     * navigation parameters, each converted with String.valueOf; for example, a video id 42 adds
     * video_id=42.
     */
    private void triggerSecondaryBtnAction(ViewGroup pCard, VtnVideoData pVtnVideoData, VtnVideoDetailsWidget pVtnVideoDetailsWidget, boolean pInvalidateActivityState) {
        if (pVtnVideoData.canShowRentButtonYN()) {
            HashMap<String, String> pUrlParams = pVtnVideoData.canShowRentButton().getNavURL().getUrlParams();
            pUrlParams.put("video_id", String.valueOf(pVtnVideoData.getVideoId()));
            pUrlParams.put("planid", String.valueOf(pVtnVideoData.getVideoPlanId()));
            VtnLog.trace("video_id: "+String.valueOf(pVtnVideoData.getVideoId()));
            VtnLog.trace("planid: "+String.valueOf(pVtnVideoData.getVideoPlanId()));
            fireOnVtnCardClicked(pCard, pVtnVideoData.canShowRentButton().getNavURL(), pUrlParams);
            reqVtnInvalidateActivityState(pVtnVideoData, pInvalidateActivityState);
        }
    }

    /**
     * Invalidates only when the flag is set and the context is a VtnBaseAppCompatActivity.
     * Signed-in users stop there; for others the request goes on to reqAutoActionTrigger.
     */
    private void reqVtnInvalidateActivityState(VtnVideoData pVtnVideoData, boolean pInvalidateActivityState) {
        if (mContext != null && pInvalidateActivityState && mContext instanceof VtnBaseAppCompatActivity) {
            ((VtnBaseAppCompatActivity) mContext).reqVtnInvalidateActivityState();
            if(new VtnUserProfile(mContext).isAuth()) {
                return;
            }
            reqAutoActionTrigger(pVtnVideoData, pInvalidateActivityState);
        }
    }

    private void reqAutoActionTrigger(VtnVideoData pVtnVideoData, boolean pInvalidateActivityState) {
    }

    /**
     * Starting the player needs an Activity context; any other context only logs. The intent
     * carries the widget's up-next data and the autoplay flag.
     */
    private void playVideo(ViewGroup pCard, VtnVideoData pVtnVideoData, VtnVideoDetailsWidget pVtnVideoDetailsWidget, boolean pAutoPlayState) {
        if (mContext == null) return;
        if (pVtnVideoData == null) return;
        if (mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            mActivity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(mActivity, pVtnVideoData, pVtnVideoDetailsWidget.getVtnUpNextData(), pAutoPlayState));
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }
    }

    /**
     * Repeats the render's download gate and does nothing when it fails.
     */
    private void triggerVideoDownload(ViewGroup pCard, VtnVideoData pVtnVideoData, VtnVideoDetailsWidget pVtnVideoDetailsWidget) {
        if (pVtnVideoData.canPlayVideoYN() && pVtnVideoData.canShowDownloadOptionYN()) {

            long mDownloadId          = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(pVtnVideoData.getVideoId()));
            VtnNodeOfflineVideo mOfflineVideoNode = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(pVtnVideoData.getVideoId()));
            boolean             isDownloadable    = false;

            // isDownloadable here means the video already has a download record to show. Any HLS
            // record counts, while a non-HLS record counts only with a positive download id that
            // the download manager still reports as active.
            if(mOfflineVideoNode != null) {

                if(mOfflineVideoNode.getVtnVideoMetaWidget().isHlsDownloadType()) {
                    // For HLS type download we check for a retry
                    VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(pVtnVideoData.getVideoId()));
                    isDownloadable = true;

                } else if((mDownloadId > 0) && VtnDownloadUtils.isActiveDownloadId(mContext, mDownloadId)) {
                    isDownloadable = true;
                }
            }

            if(isDownloadable) {
                // A record whose status is the string COMPLETED gets the finished message, and
                // anything else is reported as in progress. Either way the offline list opens
                // instead of a new download starting.
                String mToastMsg = (("COMPLETED".equals(mOfflineVideoNode.getStatus())) ? "Already downloaded" : "Download in progress");
                Toast.makeText(mContext, mToastMsg, Toast.LENGTH_SHORT).show();
                mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

            } else if(VtnUtils.isNetworkAvailable(mContext)) {

                // The estimated need is the reported size with a floor of 268435456 bytes, plus 10
                // percent, computed in float so it is approximate. Example: a 1,000,000,000 byte
                // video needs about 1.1 billion bytes, while a 100 MB video is raised to the floor
                // and needs about 295.3 million.
                long mApproxVideofilesize = (long) (Math.max(268435456f, pVtnVideoData.getVideoSizeBytes())*(1.10f));
                long mAvailableMemoryBytes = VtnDownloadUtils.getAvailableStorageBytes(mContext);

                VtnLog.trace("Memory check: "+mAvailableMemoryBytes+", "+mApproxVideofilesize);

                int mCurrentVideoCount       = VtnDownloadUtils.getOfflineVideoList(mContext).size();
                int mApprovedMaxVideoLimit   = VtnBaseApiConfig.getDownloadVideoLimit(mContext);
                boolean isOfflineVideoExists = (mOfflineVideoNode != null);

                // Only a video without a record is blocked by the limit, so one that already has a
                // record goes on to the storage check. Example: with a limit of 5 and 5 stored, a
                // new video is blocked but a re-download of one of those 5 is not.
                if(!isOfflineVideoExists && (mCurrentVideoCount >= mApprovedMaxVideoLimit)) {

                    VtnDownloadUtils.promptDialog(mContext,
                            "Download limit exceeds",
                            "Allowed offline videos limit exceeded. Want to remove old downloads?",
                            new Runnable() {
                                @Override
                                public void run() {
                                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                                }
                            }, "YES", "NO");

                } else if(mApproxVideofilesize <= mAvailableMemoryBytes) {

                    // The download starts only after the user picks a bitrate, and the history
                    // ping follows the start call.
                    VtnDownloadUtils.getBitrateDialog(mContext, pVtnVideoData.getVideoResolutions(), new VtnDownloadUtils.VtnBitrateSelector() {
                        @Override
                        public void onBitrateSelected(String pBitrate) {
                            VtnLog.trace("Selected bitrate: "+pBitrate);
                            // The download is fetched from the video meta data URL, keyed by the
                            // video id string, at the chosen bitrate.
                            VtnDownloadUtils.triggerVideoDownload(
                                    mContext,
                                    pVtnVideoData.canShowVideoMeta().getDataURL(),
                                    String.valueOf(pVtnVideoData.getVideoId()),
                                    pBitrate
                            );
                            pingAddDownloadHistory(pVtnVideoData);
                        }
                    }, true);

                } else {

                    // When earlier downloads exist to delete, the prompt opens the offline list.
                    // When there are none, it offers the device storage settings instead.
                    long mListSize = VtnDownloadUtils.getOfflineVideoList(mContext).size();
                    if(mListSize > 0) {

                        String mPromptText =
                                "Storage space not available for download." +
                                        " Want to remove old downloads?";

                        VtnDownloadUtils.promptDialog(mContext,
                                "Low memory",
                                mPromptText,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                                    }
                                }, "YES", "NO");

                    } else {

                        VtnDownloadUtils.promptDialog(mContext,
                                "Low memory",
                                "Storage space not available for download.",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The catch keeps a device without this settings screen
                                        // from crashing; the prompt then simply does nothing.
                                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // Do nothing for now
                                        }
                                    }
                                });

                    }
                }
            } else {
                // With no network and no usable record, only a toast shows and nothing is queued.
                Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fire-and-forget: both the result and the error are ignored, and the status sent is always
     * started.
     */
    private void pingAddDownloadHistory(final VtnVideoData pVtnVideoData) {
        if(pVtnVideoData == null) return;
        new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject pResponseObj) {

            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(pVtnVideoData.getVideoId())).setStatus("started").fetch(pVtnVideoData.canAddDownloadHistory().getDataURL());
    }

    /**
     * No request is sent when the data is null, the server does not offer the add action, or its
     * data URL is empty. In those cases the button swap and mWatchAdd set by the tap stay as they
     * are.
     */
    private void addToWatchList(final ViewGroup pCard, final VtnVideoData pVtnVideoData) {
        if(pVtnVideoData == null) return ;
        if(!pVtnVideoData.addToWatchlistButtonYN()) {
            return;
        }
        if(VtnUtils.isEmptyStr(pVtnVideoData.addToWatchlistButton().getDataURL())) return;

        // The local watchlist record is updated before the request is sent. onError rolls it back
        // and swaps the buttons back.
        VtnWatchListUtils.addWatchListVideoId(mContext, pVtnVideoData.getVideoId());

        new VtnApiAddToWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject pResponseObj) {

                // A null or non-success response changes nothing, so the local record and buttons
                // stay as the tap left them. Success shows the server message, invalidates the
                // home page state and refreshes the user's watchlist.
                if(pResponseObj == null) return;
                VtnPageData mVtnPageData = new VtnPageData(pResponseObj.optJSONObject("response"));
                if(mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
                // Rolls back the local record and mWatchAdd, then swaps the buttons back on the
                // holder the card currently carries.
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, pVtnVideoData.getVideoId());
                mWatchAdd = false;
                if (pCard.getTag() instanceof VtnVideoDetailL2CardVH) {
                    ((VtnVideoDetailL2CardVH) pCard.getTag()).hld_btn_watchlist_remove.setVisibility(View.GONE);
                    ((VtnVideoDetailL2CardVH) pCard.getTag()).hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                }
            }
        }.setVideoId(String.valueOf(pVtnVideoData.getVideoId())).fetch(pVtnVideoData.addToWatchlistButton().getDataURL());

    }

    /**
     * Uses the same guards as addToWatchList. The local record is marked removed before the
     * request, and onError is empty, so that mark stays even if the request fails.
     */
    private void deleteFromWatchList(final ViewGroup pCard, final VtnVideoData pVtnVideoData) {
        if(pVtnVideoData == null) return ;
        if(!pVtnVideoData.deleteFromWatchlistButtonYN()) {
            return;
        }
        if(VtnUtils.isEmptyStr(pVtnVideoData.deleteFromWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, pVtnVideoData.getVideoId());

        new VtnApiDeleteFromWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject pResponseObj) {

                if(pResponseObj == null) return;
                VtnPageData mVtnPageData = new VtnPageData(pResponseObj.optJSONObject("response"));
                // Success is handled as for an add; any other response changes nothing.
                if(mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(pVtnVideoData.getVideoId())).fetch(pVtnVideoData.deleteFromWatchlistButton().getDataURL());

    }

    /**
     * Called after a successful watchlist change so the home page state is invalidated.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Joins the general share entry's message, a space and the link, skipping the space when the
     * message text is empty so only the link is sent. The plain-text ACTION_SEND intent goes
     * straight to startActivity.
     */
    private void triggerShareAction(ViewGroup pCard, VtnVideoData pVtnVideoData) {
        if(pVtnVideoData == null) return;

        VtnNodeShareAction pNodeShareAction = pVtnVideoData.getSocialShareButtons().getGeneral();
        String mShareText = "";
        mShareText += ""+pNodeShareAction.getMessage();

        if(!"".equals(mShareText)) {
            mShareText += " ";
        }

        mShareText += pNodeShareAction.getLink();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
        sendIntent.setType("text/plain");

        mContext.startActivity(sendIntent);
    }

    /**
     * The method reposts itself every 5000 ms for as long as the weak reference still yields the
     * label. It keeps polling after a download finishes or fails, and only the text changes. Each
     * pass cancels the label's earlier pending pass, so a later render's chain replaces the old one.
     */
    private void checkAndPollForVideoDownloadProgress(
            final WeakReference<TextView> pDownloadLabelRef,
            final String pVideoId
    ) {

        VtnLog.logger("checkAndPollForVideoDownloadProgress: "+pVideoId);

        // A null reference ends the chain with nothing shown or posted.
        if(pDownloadLabelRef == null) return;
        final TextView mDownloadLabel = pDownloadLabelRef.get();

        // This default text is replaced by a percentage only while a record exists, its status is
        // neither the successful nor the failed label, and the percent is below 100. Example: 37
        // in progress shows 37%, while 100 or a failed status shows the default.
        String mText = mContext.getString(R.string.vstr_download);

        VtnNodeOfflineVideo mOfflineVideoNode = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, pVideoId);

        if(mOfflineVideoNode != null) {
            String  mStatus        = mOfflineVideoNode.getStatus();

            if(!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(mStatus)) {
                int     mDownloadPerc  = mOfflineVideoNode.getDownloadPercent();

                if(!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(mStatus) && (mDownloadPerc < 100)) {
                    mText = (String.valueOf(mDownloadPerc) + "%");
                }
            }
        }

        // Once the label has been collected, the text is still computed but nothing is posted, so
        // no further pass is scheduled.
        if(mDownloadLabel != null) {

            // An IllegalStateException from this block is swallowed. Because the repost comes
            // last, that pass then schedules nothing and the chain stops.
            try {

                mDownloadLabel.setText(VtnUtils.formatHTML(mText));
                Runnable pPoll = new Runnable() {
                    @Override
                    public void run() {
                        checkAndPollForVideoDownloadProgress(
                                pDownloadLabelRef,
                                pVideoId
                        );
                    }
                };
                Object pPreviousPoll = mDownloadLabel.getTag(R.id.label_download);
                if(pPreviousPoll instanceof Runnable) mDownloadLabel.removeCallbacks((Runnable) pPreviousPoll);
                mDownloadLabel.setTag(R.id.label_download, pPoll);
                mDownloadLabel.postDelayed(pPoll, 5000);

            } catch (IllegalStateException e) {
                // Do nothing for now
            }
        }
    }

    /**
     * Subclasses turn a navigation object (the getNavURL result) and its parameter map into the
     * actual screen change. Navigation from the primary and secondary buttons ends here.
     */
    protected abstract void fireOnVtnCardClicked(View pCardView, Object pNavObj, Map<String, String> pExtras);

}
