/*
 * Builds and binds a video detail card: it inflates one layout, fills it from a
 * VtnVideoDetailsWidget, and decides which labels and buttons show from the video's permission
 * flags. renderVideoDetailFrame caches view lookups in a holder stored as the card's tag. It then
 * wires touch handlers that play the video, hand navigation to the subclass through
 * fireOnVtnCardClicked, start a download, change the watchlist or share. The layout must exist
 * inside the card view before rendering, either from prepareView or getCardView, because rendering
 * only looks up ids in it. State shared between renders is the per-renderer watchlist flag and two
 * static auto-trigger fields.
 */
package com.jalnelin.theme.app.venus.model.video.videopage.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply only fireOnVtnCardClicked; everything else, including every permission check,
 * is done here from the VtnVideoData flags.
 */
public abstract class VtnVideoDetailCardRender {

    /**
     * Used for inflation, Glide, strings, toasts and starting activities. Playing needs it to be
     * an Activity, and activity invalidation needs a VtnBaseAppCompatActivity.
     */
    private final Context mContext;
    /**
     * Belongs to the renderer rather than to a card, so one value covers every card it renders.
     * While true, any render shows the delete button even if the video data says it is not in the
     * watchlist.
     */
    private boolean mWatchAdd;

    /**
     * Static, so shared by all renderers. Render reads it and clears it, so a pending auto action
     * fires at most once per set.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * A wall-clock time in milliseconds; the auto action waits until the current time has passed
     * this value.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    /**
     * Receives the nav URL object, not a string, plus the query parameters to use with it; the
     * rent path passes an extended parameter map.
     */
    protected abstract void fireOnVtnCardClicked(View view, Object navUrl, Map<String, String> urlParams);

    public VtnVideoDetailCardRender(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Inflates only into an empty group, so calling it again on a filled card does not add a
     * second copy of the layout.
     */
    public void prepareView(ViewGroup mCardView) {
        if (mCardView != null && mCardView.getChildCount() == 0) {
            LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_video_detail, mCardView);
        }
    }

    /**
     * Inflates with attachToRoot false, so the returned view is the layout root and the caller
     * must add it to vParent itself.
     */
    public ViewGroup getCardView(ViewGroup vParent) {
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_video_detail, vParent, false);
    }

    /**
     * Rows of any other type are ignored. Every call rebinds all text, visibility and listeners,
     * so a recycled card view shows only the current video's state.
     */
    public void renderVideoDetailFrame(ViewGroup mCardView, Object row) {

        if (row instanceof VtnVideoDetailsWidget) {

            VtnVideoDetailsWidget mVtnVideoDetailsWidget = (VtnVideoDetailsWidget) row;
            VtnVideoData mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

            VtnVideoDetailCardViewHolder mVideoDetailCardViewHolder = null;
            // The holder lives in the card's tag. The findViewById calls below then run once per
            // card view instead of on every render.
            if (mCardView.getTag() instanceof VtnVideoDetailCardViewHolder) {
                mVideoDetailCardViewHolder = (VtnVideoDetailCardViewHolder) mCardView.getTag();
            }

            if (mVideoDetailCardViewHolder == null) {

                mVideoDetailCardViewHolder = new VtnVideoDetailCardViewHolder();

                mVideoDetailCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);

                mVideoDetailCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);
                mVideoDetailCardViewHolder.duration = (TextView) mCardView.findViewById(R.id.duration);
                mVideoDetailCardViewHolder.movie = (TextView) mCardView.findViewById(R.id.movie);
                mVideoDetailCardViewHolder.btn_play = mCardView.findViewById(R.id.btn_play);
                mVideoDetailCardViewHolder.vtn_play_icon = mCardView.findViewById(R.id.vtn_play_icon);
                mVideoDetailCardViewHolder.btn_primary = (TextView) mCardView.findViewById(R.id.btn_primary);
                mVideoDetailCardViewHolder.btn_resume = (TextView) mCardView.findViewById(R.id.btn_resume);
                mVideoDetailCardViewHolder.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);
                mVideoDetailCardViewHolder.btn_download = mCardView.findViewById(R.id.btn_download);
                mVideoDetailCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
                mVideoDetailCardViewHolder.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
                mVideoDetailCardViewHolder.btn_share = mCardView.findViewById(R.id.btn_share);
                mVideoDetailCardViewHolder.hld_action_buttons = mCardView.findViewById(R.id.hld_action_buttons);
                mVideoDetailCardViewHolder.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);
                mVideoDetailCardViewHolder.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
                mVideoDetailCardViewHolder.info_cast_crew_hld = mCardView.findViewById(R.id.info_cast_crew_hld);
                mVideoDetailCardViewHolder.info_cast_crew_title = (TextView) mCardView.findViewById(R.id.info_cast_crew_title);
                mVideoDetailCardViewHolder.info_cast_crew_info = (TextView) mCardView.findViewById(R.id.info_cast_crew_info);

                mVideoDetailCardViewHolder.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
                mVideoDetailCardViewHolder.info_desc_title = (TextView) mCardView.findViewById(R.id.info_desc_title);
                mVideoDetailCardViewHolder.info_desc_info = (TextView) mCardView.findViewById(R.id.info_desc_info);

                mCardView.setTag(mVideoDetailCardViewHolder);
            }

            // The small 16:9 thumbnail loads as a Glide thumbnail request, so it can show while
            // the landscape banner is still loading.
            Glide.with(mContext).load(mVtnVideoData.getLandscapeBannerURL()).thumbnail(
                    Glide.with(mContext).load(mVtnVideoData.getThumb16x9_w150())).into(mVideoDetailCardViewHolder.image);

            mVideoDetailCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
            mVideoDetailCardViewHolder.duration.setText(VtnUtils.formatHTML(mVtnVideoData.getVideoDurationFormatted()));

            mVideoDetailCardViewHolder.info_cast_crew_title.setText(VtnUtils.formatHTML(mVtnVideoData.labels().section_title_for_cast_crew));
            mVideoDetailCardViewHolder.info_desc_title.setText(VtnUtils.formatHTML(mVtnVideoData.labels().section_title_for_description));

            String movie = mVtnVideoData.getVideoMovieName();
            // The movie line is hidden for null, empty or "null" names, but its text is still set
            // below, so it is ready if a later render shows it.
            mVideoDetailCardViewHolder.movie.setVisibility(isEmptyStr(movie) ? View.GONE : View.VISIBLE);
            movie = VtnUtils.formatHTML(mContext.getString(R.string.vstr_movie)) + ": " + movie;
            mVideoDetailCardViewHolder.movie.setText(VtnUtils.formatHTML(movie));

            // An empty result hides the whole cast and crew block, so a video with no credits
            // shows no title over blank space.
            String cast_crew = getCastAndCrewText(mVtnVideoData);
            mVideoDetailCardViewHolder.info_cast_crew_hld.setVisibility(isEmptyStr(cast_crew) ? View.GONE : View.VISIBLE);
            mVideoDetailCardViewHolder.info_cast_crew_info.setText(cast_crew);

            String desc = mVtnVideoData.getDescription();
            mVideoDetailCardViewHolder.info_desc_info.setText(VtnUtils.formatHTMLRaw(desc));

            mVideoDetailCardViewHolder.info_desc_hld.setVisibility(isEmptyStr(desc) ? View.GONE : View.VISIBLE);
            mVideoDetailCardViewHolder.info_desc_hld.setVisibility((!isEmptyStr(desc) && mVtnVideoData.showVideoDescriptionYN()) ? View.VISIBLE : View.GONE);
            // LinkMovementMethod makes links in the HTML description clickable rather than plain
            // styled text.
            mVideoDetailCardViewHolder.info_desc_info.setMovementMethod(LinkMovementMethod.getInstance());

            // True means the action button group is shown. The primary, start-over and rent cases
            // each add to it below.
            boolean bShowBtnsGroup;

            // The order of these checks matches triggerAction, so the primary button always does
            // what its label says. For example, a video that is not playable but allows both
            // upgrade and login shows the upgrade label and opens the upgrade URL.
            if (mVtnVideoData.canPlayVideoYN()) {
                mVideoDetailCardViewHolder.btn_primary.setText(
                        (mVtnVideoData.canResumeVideoYN() ? R.string.vstr_caps_resume : R.string.vstr_caps_play_now)
                );
                // A playable video without resume gets no visible primary button; the play icon on
                // the image covers that case. With resume, the button reads "resume" and the group
                // shows.
                bShowBtnsGroup = mVtnVideoData.canResumeVideoYN();
            } else
            if (mVtnVideoData.canShowUpgradeButtonYN()) {
                mVideoDetailCardViewHolder.btn_primary.setText(
                        VtnUtils.formatHTML(mVtnVideoData.canShowUpgradeButton().getLabel())
                );
                bShowBtnsGroup = true;
            } else
            if (mVtnVideoData.canShowSubscriptionButtonYN()) {
                mVideoDetailCardViewHolder.btn_primary.setText(
                        VtnUtils.formatHTML(mVtnVideoData.canShowSubscriptionButton().getLabel())
                );
                bShowBtnsGroup = true;
            } else
            if (mVtnVideoData.canShowLoginButtonYN()) {
                mVideoDetailCardViewHolder.btn_primary.setText(
                        VtnUtils.formatHTML(mVtnVideoData.canShowLoginButton().getLabel())
                );
                bShowBtnsGroup = true;
            } else {
                // Nothing applies, so the primary button is hidden, though its listener is still
                // attached below.
                bShowBtnsGroup = false;
            }

            // INVISIBLE rather than GONE keeps the icon's space in the layout when the video
            // cannot be played.
            mVideoDetailCardViewHolder.vtn_play_icon.setVisibility(mVtnVideoData.canPlayVideoYN() ? View.VISIBLE : View.INVISIBLE);

            mVideoDetailCardViewHolder.btn_primary.setVisibility(bShowBtnsGroup ? View.VISIBLE : View.GONE);
            // A touch listener that returns false lets the view's own touch handling run. The
            // empty click listener makes the view clickable, so it accepts ACTION_DOWN and then
            // gets the ACTION_UP that getTouchUpListener waits for.
            mVideoDetailCardViewHolder.btn_primary.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_primary.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Passes true for canPlay; the start-over button is the same call with false,
                    // and that flag goes to the player intent builder.
                    triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, true);
                    return false;
                }
            }));

            // Start over is offered only beside a resume label, that is, for a video that is both
            // playable and resumable.
            boolean isResumeBtnVisible = mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canResumeVideoYN();
            if (isResumeBtnVisible) {
                mVideoDetailCardViewHolder.btn_resume.setText(R.string.vstr_caps_start_over);
            }
            // Or-ed in so that an earlier true from the primary button is never cleared.
            bShowBtnsGroup |= isResumeBtnVisible;
            mVideoDetailCardViewHolder.btn_resume.setVisibility(isResumeBtnVisible ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_resume.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_resume.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, false);
                    return false;
                }
            }));

            // Only a rent permission shows the secondary button; its label comes from the
            // server-side rent node.
            boolean isSecondaryBtnVisible = false;
            if (mVtnVideoData.canShowRentButtonYN()) {
                mVideoDetailCardViewHolder.btn_secondary.setText(
                        VtnUtils.formatHTML(mVtnVideoData.canShowRentButton().getLabel())
                );
                isSecondaryBtnVisible = true;
            }
            bShowBtnsGroup |= isSecondaryBtnVisible;
            mVideoDetailCardViewHolder.btn_secondary.setVisibility(isSecondaryBtnVisible ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_secondary.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_secondary.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerSecondaryBtnAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true);
                    return false;
                }
            }));

            // The whole group holder is hidden when none of the primary, start-over or rent
            // buttons is visible.
            mVideoDetailCardViewHolder.hld_action_buttons.setVisibility(bShowBtnsGroup ? View.VISIBLE : View.GONE);

            // Tapping the image area plays only playable videos. For other videos the upgrade or
            // login path is left to the primary button.
            mVideoDetailCardViewHolder.btn_play.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_play.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mVtnVideoData.canPlayVideoYN()) {
                        triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, true);
                    }
                    return false;
                }
            }));

            // Download requires play permission too. The same pair of checks is repeated inside
            // triggerVideoDownload before any work starts.
            boolean showDownloadOption = mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canShowDownloadOptionYN();
            mVideoDetailCardViewHolder.hld_btn_download.setVisibility(showDownloadOption ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_download.setVisibility(showDownloadOption ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_download.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_download.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    triggerVideoDownload(mCardView, mVtnVideoData, mVtnVideoDetailsWidget);
                    return false;
                }
            }));

            // A second name for the holder, so the anonymous listeners below can capture it.
            VtnVideoDetailCardViewHolder viewHolder = mVideoDetailCardViewHolder;

            // The add and delete buttons are exclusive. Add shows only when mWatchAdd is clear and
            // the video is not in the watchlist. Delete shows otherwise.
            boolean watchListAddButtonYN = (mWatchAdd || mVtnVideoData.isInWatchlistYN() ? false : true);
            mVideoDetailCardViewHolder.btn_watchlist_add.setVisibility(watchListAddButtonYN ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The buttons swap right away, before the request result. onError changes
                    // them back.
                    viewHolder.btn_watchlist_add.setVisibility(View.GONE);
                    viewHolder.btn_watchlist_delete.setVisibility(View.VISIBLE);
                    // Recorded so that a re-render before the server reply still shows the delete
                    // button.
                    mWatchAdd = true;
                    addToWatchList(mCardView, mVtnVideoData);
                    return false;
                }
            }));

            // Always the inverse of the add flag, so exactly one of the two buttons is visible
            // within the holder.
            boolean watchListDeleteButtonYN = (watchListAddButtonYN ? false : true);
            mVideoDetailCardViewHolder.btn_watchlist_delete.setVisibility(watchListDeleteButtonYN ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_watchlist_delete.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    viewHolder.btn_watchlist_delete.setVisibility(View.GONE);
                    viewHolder.btn_watchlist_add.setVisibility(View.VISIBLE);
                    // Clears the local override before the request. The delete path's error
                    // handler does not touch the buttons, so they stay swapped.
                    mWatchAdd = false;
                    deleteFromWatchList(mCardView, mVtnVideoData);
                    return false;
                }
            }));

            // The watchlist holder needs both the data flag and an authenticated user. A guest
            // never sees it, whatever the data allows.
            boolean ShowWatchListingButtonYN = mVtnVideoData.canShowWatchListButtonYN();
            VtnUserProfile mVtnUserProfile = new VtnUserProfile( mContext );
            ShowWatchListingButtonYN = (mVtnUserProfile.isAuth() ? ShowWatchListingButtonYN : false);
            mVideoDetailCardViewHolder.hld_btn_watchlist.setVisibility(ShowWatchListingButtonYN ? View.VISIBLE : View.GONE);

            mVideoDetailCardViewHolder.btn_share.setVisibility(mVtnVideoData.canShowShareButtonYN() ? View.VISIBLE : View.GONE);
            mVideoDetailCardViewHolder.btn_share.setOnClickListener(getDummyOnClickListener());
            mVideoDetailCardViewHolder.btn_share.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    triggerShareAction(mCardView, mVtnVideoData);
                    return false;
                }
            }));

            // Pending auto action: once the static flag is set and its time has passed, the next
            // render clears the flag. It then fires the primary action only for a logged-in user
            // who still cannot play, for example to continue to upgrade or subscribe after logging
            // in.
            if (__VTN_SET_ACTION_AUTO_TRIGGER && __VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis() ) {
                __VTN_SET_ACTION_AUTO_TRIGGER = false;
                VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
                if ( mUserProfile.isAuth() && !mVtnVideoData.canPlayVideoYN() ) {
                    // Passes false for activity invalidation, so this automatic call does not
                    // request another invalidation or auto trigger.
                    triggerAction( mCardView, mVtnVideoData, mVtnVideoDetailsWidget, false, true );
                }
            }

            VtnLog.trace("VIDEO DETAIL CARD RENDER: " + mVtnVideoData.getTitle());
        }
    }

    /**
     * Dispatches one tap by the same priority as the primary button label: play, then upgrade,
     * subscription, login, then the play node's URL as a fallback. triggerActivityInvalidate is
     * false only for the automatic call from render.
     */
    private void triggerAction( ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget, boolean triggerActivityInvalidate, boolean canPlay ) {
        // Playing starts the player directly and does not request activity invalidation.
        if (mVtnVideoData.canPlayVideoYN()) {
            playVideo(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, canPlay);
        } else
        if (mVtnVideoData.canShowUpgradeButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowUpgradeButton().getNavURL(), mVtnVideoData.canShowUpgradeButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, triggerActivityInvalidate);
        } else
        if (mVtnVideoData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowSubscriptionButton().getNavURL(), mVtnVideoData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, triggerActivityInvalidate);
        } else
        if (mVtnVideoData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowLoginButton().getNavURL(), mVtnVideoData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, triggerActivityInvalidate);
        } else {
            // Used when no other permission applies; it navigates with the play node's URL even
            // though canPlayVideoYN returned false.
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canPlayVideo().getNavURL(), mVtnVideoData.canPlayVideo().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, triggerActivityInvalidate);
        }
    }

    /**
     * Re-checks rent permission at tap time and does nothing without it.
     */
    private void triggerSecondaryBtnAction(ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget, boolean triggerActivityInvalidate) {
        if ( mVtnVideoData.canShowRentButtonYN() ) {
            // The video and plan ids are added to the parameters taken from the rent nav URL, so
            // the rent page receives which video and plan to rent.
            HashMap<String, String> urlParams = mVtnVideoData.canShowRentButton().getNavURL().getUrlParams();
            urlParams.put( "video_id", String.valueOf( mVtnVideoData.getVideoId() ) );
            urlParams.put( "planid", String.valueOf( mVtnVideoData.getVideoPlanId() ) );
            VtnLog.trace("video_id: "+String.valueOf( mVtnVideoData.getVideoId()) );
            VtnLog.trace("planid: "+mVtnVideoData.getVideoPlanId() );
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowRentButton().getNavURL(), urlParams);
            reqVtnInvalidateActivityState(mVtnVideoData, triggerActivityInvalidate);
        }
    }

    /**
     * Runs only when the flag is true and the context is a VtnBaseAppCompatActivity. Navigations
     * from a plain Context, or from the auto-trigger path, request no invalidation.
     */
    private void reqVtnInvalidateActivityState(VtnVideoData mVtnVideoData, boolean triggerActivityInvalidate) {
        if (mContext != null && triggerActivityInvalidate && (mContext instanceof VtnBaseAppCompatActivity) ) {
            ((VtnBaseAppCompatActivity) mContext).reqVtnInvalidateActivityState();
            VtnUserProfile mVtnUserProfile = new VtnUserProfile( mContext );
            // reqAutoActionTrigger is reached only for a user who is not authenticated at the time
            // of the tap.
            if ( !mVtnUserProfile.isAuth() ) {
                reqAutoActionTrigger( mVtnVideoData, triggerActivityInvalidate );
            }
        }
    }

    /**
     * Returns quietly on a null context or null data. canPlay goes unchanged to
     * buildIntentForVideoPlayer, together with the widget's up-next data.
     */
    private void playVideo(ViewGroup mCardView, VtnVideoData videoData, VtnVideoDetailsWidget videoDetailsWidget, boolean canPlay) {

        if (mContext == null) {
            return;
        }

        if (videoData == null) {
            return;
        }

        // The player is started only from an Activity context; any other context only logs a trace
        // line.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivity(
                    BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(
                            (Activity) mContext,
                            videoData,
                            videoDetailsWidget.getVtnUpNextData(),
                            canPlay
                    )
            );
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }

    }

    /**
     * The literal text "null" in any case counts as empty, so "NULL" or "Null" from the server
     * hides a field just like null or "".
     */
    private boolean isEmptyStr(String str) {
        return (str == null || "".equals(str) || "null".equalsIgnoreCase(str));
    }

    /**
     * Builds plain text with one "Label: value" line per filled credit, joined by newlines. Actor,
     * actress and comedian share one "starring" line joined by commas. For example, actor "A",
     * comedian "C" and director "D" give "Starring: A, C" then "Director: D" on the next line. No
     * credits give "", which hides the block.
     */
    private String getCastAndCrewText(VtnVideoData mVtnVideoData) {

        String cast_and_crew_html = "";

        String actors = "";
        // The separator is added only when the list already has text, so there is never a leading
        // comma.
        if (!isEmptyStr(mVtnVideoData.getVideoActor())) {
            actors += ((isEmptyStr(actors) ? "" : ", ") + VtnUtils.formatHTML(mVtnVideoData.getVideoActor()));
        }
        if (!isEmptyStr(mVtnVideoData.getVideoActress())) {
            actors += ((isEmptyStr(actors) ? "" : ", ") + VtnUtils.formatHTML(mVtnVideoData.getVideoActress()));
        }
        if (!isEmptyStr(mVtnVideoData.getVideoComedian())) {
            actors += ((isEmptyStr(actors) ? "" : ", ") + VtnUtils.formatHTML(mVtnVideoData.getVideoComedian()));
        }
        // The same rule applies to lines: a newline is added only before the second and later
        // lines.
        if (!isEmptyStr(actors)) {
            cast_and_crew_html += ((isEmptyStr(cast_and_crew_html) ? "" : "\n") + VtnUtils.formatHTML(mContext.getString(R.string.vstr_starring)) + ": " + actors);
        }

        if (!isEmptyStr(mVtnVideoData.getVideoDirector())) {
            cast_and_crew_html += ((isEmptyStr(cast_and_crew_html) ? "" : "\n") + VtnUtils.formatHTML(mContext.getString(R.string.vstr_director)) + ": " + VtnUtils.formatHTML(mVtnVideoData.getVideoDirector()));
        }

        if (!isEmptyStr(mVtnVideoData.getVideoMusicDirector())) {
            cast_and_crew_html += ((isEmptyStr(cast_and_crew_html) ? "" : "\n") + VtnUtils.formatHTML(mContext.getString(R.string.vstr_music_director)) + ": " + VtnUtils.formatHTML(mVtnVideoData.getVideoMusicDirector()));
        }

        if (!isEmptyStr(mVtnVideoData.getVideoSinger())) {
            cast_and_crew_html += ((isEmptyStr(cast_and_crew_html) ? "" : "\n") + VtnUtils.formatHTML(mContext.getString(R.string.vstr_singer)) + ": " + VtnUtils.formatHTML(mVtnVideoData.getVideoSinger()));
        }

        if ( !isEmptyStr(mVtnVideoData.getVideoGenre()) ) {
            cast_and_crew_html += ( (isEmptyStr(cast_and_crew_html) ? "" : "\n") + VtnUtils.formatHTML(mContext.getString(R.string.vstr_genre)) + ": " + VtnUtils.formatHTML( mVtnVideoData.getVideoGenre() ) );
        }

        // Returns the text without further formatting; the caller sets it as-is.
        return cast_and_crew_html;
    }

    /**
     * Wraps a handler so it runs only on ACTION_UP; all other actions return false and fall
     * through to default handling. ACTION_UP is delivered to the view that got the down event, so
     * the handler also runs when the finger lifts outside the view, while ACTION_CANCEL never runs
     * it.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The inner handler's return value is passed back, and every handler here returns
                // false, so the view's own pressed-state handling still runs.
                if ( event != null && event.getAction() == MotionEvent.ACTION_UP ) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }

        };
    }

    /**
     * A fresh no-op listener for each button; its only effect is to make the view clickable so it
     * receives the full touch sequence.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Decides between reporting an existing download, prompting about limit or storage, and asking
     * for a bitrate to start a new one. Nothing happens unless the video is both playable and
     * downloadable.
     */
    private void triggerVideoDownload(ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget) {

        if ( mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canShowDownloadOptionYN() ) {

            boolean isDownloadInProgress = false;

            // Both lookups use the video id as a string. The stored download id is checked only
            // for non-HLS records below.
            long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnVideoData.getVideoId()) );
            VtnNodeOfflineVideo mOfflineVideoData = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnVideoData.getVideoId()) );

            // With no offline record, the download is never treated as in progress, and the
            // new-download path runs.
            if ( mOfflineVideoData != null ) {
                // An HLS record always counts as in progress after asking the download utilities
                // to check and retry it, so the user is sent to the offline list instead of
                // starting a second download.
                if ( mOfflineVideoData.getVtnVideoMetaWidget().isHlsDownloadType() ) {
                    VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnVideoData.getVideoId()) );
                    isDownloadInProgress = true;
                } else {
                    // A non-HLS record is in progress only if its id is positive and still active.
                    // For example, a record whose id is 0 or no longer active falls through to the
                    // new-download path as an update.
                    isDownloadInProgress = ( downloadId > 0 && VtnDownloadUtils.isActiveDownloadId(mContext, downloadId) );
                }
            }

            // This branch is reached only with a non-null offline record, so reading its status
            // here cannot hit a null record.
            if ( isDownloadInProgress ) {
                String msg = "Download in progress";
                // A COMPLETED status changes the toast text, but the user is still taken to the
                // offline list in both cases.
                if ( "COMPLETED".equals(mOfflineVideoData.getStatus()) )
                    msg = "Already downloaded";
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                mContext.startActivity( BaseOfflineVideoActivity.getVtnIntent( mContext ) );
            } else {

                // Without a network connection, only a toast is shown, before any storage or limit
                // check.
                if ( VtnUtils.isNetworkAvailable( mContext ) ) {

                    // At least 256 MB, plus 10% headroom
                    long requireMemory = (long) (Math.max( 256 * 1024 * 1024F, mVtnVideoData.getVideoSizeBytes() ) * 1.1F);

                    // Compared with requireMemory below. A 100 MB video still needs about 295
                    // million bytes, from 256 MiB times 1.1, and a 1 GiB video needs about 1.18
                    // billion.
                    long availableMemory = VtnDownloadUtils.getAvailableStorageBytes( mContext );
                    VtnLog.trace( "Memory check: "+availableMemory+", "+requireMemory );

                    boolean proceedWithDownload = true;

                    // Re-downloading a video that already has an offline record does not count
                    // against the limit.
                    boolean isUpdate = (mOfflineVideoData != null);

                    int currentDownloadCount = VtnDownloadUtils.getOfflineVideoList( mContext ).size();

                    int downloadLimit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);

                    // The limit is reached when the stored count equals it. With a limit of 5 and
                    // 5 stored videos, a new download is refused and the user is offered the
                    // offline list.
                    if ( !isUpdate && currentDownloadCount >= downloadLimit ) {
                        proceedWithDownload = false;
                        VtnDownloadUtils.promptDialog( mContext, "Download limit exceeds", "Allowed offline videos limit exceeded. Want to remove old downloads?", new Runnable() {
                            public void run() {
                                mContext.startActivity( BaseOfflineVideoActivity.getVtnIntent( mContext ) );
                            }
                        }, "YES", "NO" );
                    } else if ( requireMemory > availableMemory ) {
                        // The storage check runs only when the limit check passed, so at most one
                        // dialog appears.
                        proceedWithDownload = false;
                        // With stored videos, the user is offered the offline list to free space.
                        // With none, storage settings are offered instead.
                        if ( VtnDownloadUtils.getOfflineVideoList( mContext ).size() > 0 ) {
                            String msg = "Storage space not available for download. Want to remove old downloads?";
                            VtnDownloadUtils.promptDialog( mContext, "Low memory", msg, new Runnable() {
                                public void run() {
                                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent( mContext ));
                                }
                            }, "YES", "NO");
                        } else {
                            VtnDownloadUtils.promptDialog( mContext, "Low memory", "Storage space not available for download.", new Runnable() {
                                public void run() {
                                    Intent internalStorageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                    try {
                                        // If no activity handles the storage settings action, the
                                        // exception is caught and the tap has no effect.
                                        mContext.startActivity(internalStorageIntent);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            });
                        }
                    }

                    // The download starts only after the user picks a resolution in the bitrate
                    // dialog, so cancelling the dialog starts nothing.
                    if ( proceedWithDownload ) {
                        VtnDownloadUtils.getBitrateDialog(mContext, mVtnVideoData.getVideoResolutions(), new VtnDownloadUtils.VtnBitrateSelector() {
                            public void onBitrateSelected(String selectedResolution) {
                                VtnLog.trace( "Selected bitrate: "+selectedResolution );
                                VtnDownloadUtils.triggerVideoDownload(
                                        mContext,
                                        mVtnVideoData.canShowVideoMeta().getDataURL(),
                                        String.valueOf(mVtnVideoData.getVideoId()),
                                        selectedResolution);
                                // History is reported only after the download request for the
                                // chosen resolution is made.
                                pingAddDownloadHistory( mVtnVideoData );
                            }
                        }, true);
                    }

                } else {
                    Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * Reports a "started" download to the server. The response and errors are both ignored, so a
     * failure here does not affect the local download.
     */
    private void pingAddDownloadHistory( VtnVideoData mVtnVideoData ) {
        if ( mVtnVideoData == null ) { return; }
        new VtnApiAddDownloadHistory( mContext ) {

            @Override
            protected void onResult( JSONObject mResponse ) {

            }

            @Override
            protected void onError() {

            }

        }
                .setVideoId( String.valueOf(mVtnVideoData.getVideoId()) )
                .setStatus( "started" )
                .fetch( mVtnVideoData.canAddDownloadHistory().getDataURL() );
    }

    /**
     * Returns early without touching local state when the data lacks add permission or its data
     * URL is empty. In that case the buttons already swapped by the tap stay swapped.
     */
    private void addToWatchList( ViewGroup mCardView, VtnVideoData mVtnVideoData ) {

        if ( mVtnVideoData == null ) { return; }

        if ( !mVtnVideoData.addToWatchlistButtonYN() ) { return; }

        if ( isEmptyStr( mVtnVideoData.addToWatchlistButton().getDataURL() ) ) { return; }

        // The video ID is stored locally before the request is sent. Toast, home invalidation and
        // list refresh happen only on a success response. A null response does nothing. An error
        // reverts the local ID and the buttons.
        VtnWatchListUtils.addWatchListVideoId( mContext, mVtnVideoData.getVideoId() );

        new VtnApiAddToWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject mResponse) {

                // The API delivers the whole JSON object; the status and message are read from its
                // "response" child.
                if ( mResponse == null ) { return; }

                VtnPageData mVtnPageData = new VtnPageData( mResponse.optJSONObject( "response" ) );

                // The toast, home page invalidation and list refresh happen only on success, so
                // other lists change only after the server accepts the change.
                if ( mVtnPageData.isSuccessResponse() ) {
                    Toast.makeText( mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }

            }

            @Override
            protected void onError() {
                // Undoes the ID stored locally before the request and clears the renderer-wide
                // flag, so the next render shows the add button again.
                VtnWatchListUtils.logRemovedWatchListVideoId( mContext, mVtnVideoData.getVideoId() );
                mWatchAdd = false;
                // The buttons are found again through the card's tag rather than the captured
                // holder, so the revert hits whatever holder the card has when the error arrives.
                if ( mCardView != null && mCardView.getTag() instanceof VtnVideoDetailCardViewHolder ) {
                    VtnVideoDetailCardViewHolder holder = (VtnVideoDetailCardViewHolder) mCardView.getTag();
                    holder.btn_watchlist_delete.setVisibility(View.GONE);
                    holder.btn_watchlist_add.setVisibility(View.VISIBLE);
                }
            }

        }.setVideoId( String.valueOf( mVtnVideoData.getVideoId() ) )
                .fetch(mVtnVideoData.addToWatchlistButton().getDataURL());

    }

    /**
     * Same guards as addToWatchList. Here the local ID is logged as removed before the request,
     * mirroring how add stores it first.
     */
    private void deleteFromWatchList( ViewGroup mCardView, VtnVideoData mVtnVideoData ) {

        if ( mVtnVideoData == null ) { return; }

        if ( !mVtnVideoData.deleteFromWatchlistButtonYN() ) { return; }

        if ( isEmptyStr( mVtnVideoData.deleteFromWatchlistButton().getDataURL() ) ) { return; }

        // The local removal is recorded before the request and stays in place whatever the server
        // answers.
        VtnWatchListUtils.logRemovedWatchListVideoId( mContext, mVtnVideoData.getVideoId() );

        new VtnApiDeleteFromWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject mResponse) {

                // As in the add path, success alone triggers the toast, invalidation and refresh;
                // a null response does nothing.
                if ( mResponse == null ) { return; }

                VtnPageData mVtnPageData = new VtnPageData( mResponse.optJSONObject( "response" ) );

                if ( mVtnPageData.isSuccessResponse() ) {
                    Toast.makeText( mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }

            }

            // An error here leaves the local removal and the swapped buttons as they are.
            @Override
            protected void onError() {

            }

        }.setVideoId( String.valueOf( mVtnVideoData.getVideoId() ) )
                .fetch(mVtnVideoData.deleteFromWatchlistButton().getDataURL());

    }

    /**
     * Asks the activity manager to invalidate the home page's state, so lists there pick up the
     * watchlist change.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Builds a plain-text send intent from the general share node and starts it directly, without
     * a chooser wrapper.
     */
    private void triggerShareAction( ViewGroup mCardView, VtnVideoData mVtnVideoData ) {

        if ( mVtnVideoData == null ) { return; }

        VtnNodeShareAction shareAction = mVtnVideoData.getSocialShareButtons().getGeneral();

        String shareText = "";

        shareText += shareAction.getMessage();

        // The space is added only after a non-empty message. For example, message "Watch" and link
        // L give "Watch L"; an empty message gives just L.
        if ( !"".equals(shareText) ) {
            shareText += " ";
        }

        shareText += shareAction.getLink();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        // Started from mContext as it is; no intent flags are added here.
        mContext.startActivity(shareIntent);

    }

    /**
     * Called from reqVtnInvalidateActivityState only after an invalidation request made while the
     * user is not authenticated.
     */
    private void reqAutoActionTrigger( VtnVideoData mVtnVideoData, boolean triggerActivityInvalidate ) {
    }

}
