/*
 * Binds a movie's details into an inflated card layout and wires its action buttons to playback,
 * purchase navigation, downloads, watchlist and sharing. `prepareView` or `getCardView` must
 * supply the inflated layout before `renderMovieDetailFrame` runs. That method caches the
 * looked-up views in a holder stored as the card's tag. It then fills in the poster, title, tag
 * line, stars, cast text and description, and decides which buttons are visible. Every button gets
 * a no-op click listener plus a touch listener that acts only on `ACTION_UP`. Those listeners
 * route to `triggerAction`, the download checks, optimistic watchlist calls or a share intent.
 * State shared across renders is the per-instance `mWatchAdd` flag and a static auto-trigger flag
 * with its time.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage;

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
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.download.VtnApiAddDownloadHistory;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.movie.VtnMovieDetailsWidget;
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
 * Abstract because upgrade, subscription, login and rent taps are handed to
 * `fireOnVtnCardClicked`, which a subclass must implement to navigate to the given target.
 */
public abstract class VtnMovieDetailCardRender  {

    /**
     * Used for inflation, image loading, strings, toasts and starting activities. Playback and
     * trailer launches need it to be an `Activity`. State invalidation needs it to be a
     * `VtnBaseAppCompatActivity`.
     */
    private final Context mContext;

    /**
     * Set true by an add tap and false by a remove tap or a failed add. Each render reads it, so
     * after an add tap this instance keeps the add button hidden even if the movie data still
     * reports the title as not in the watchlist.
     */
    private boolean mWatchAdd = false;
    /**
     * Static, so it is shared by every card renderer in the process. When it is true and its time
     * has passed, the next render of any card clears it and may run the primary action once.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * Epoch milliseconds compared with `System.currentTimeMillis()`. The auto trigger fires only
     * once the current time is strictly greater. At 0, any render qualifies.
     */
    private static long    __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    public VtnMovieDetailCardRender(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Inflates the detail layout directly into the container, which attaches it. A null container
     * or one that already has children is left untouched, so repeated calls never stack a second
     * copy of the layout.
     */
    public void prepareView(ViewGroup mCardView) {
        if (mCardView == null) {
            return;
        }
        if (mCardView.getChildCount() != 0) {
            return;
        }
        LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_movie_detail, mCardView);

    }

    /**
     * Inflates with `attachToRoot` false: the parent only supplies layout params, and the caller
     * must add the returned view itself, unlike `prepareView`.
     */
    public ViewGroup getCardView(ViewGroup mCardView) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_movie_detail, mCardView, false);
        return viewGroup;
    }

    /**
     * Safe to call repeatedly on the same card view. Any object other than a
     * `VtnMovieDetailsWidget` is ignored. All listeners are replaced on each call, and each
     * captures this call's movie data and widget.
     */
    public void renderMovieDetailFrame(final ViewGroup mCardView, Object data) {
        if (!(data instanceof VtnMovieDetailsWidget)) {
            return;
        }

        final VtnMovieDetailsWidget mVtnMovieDetailsWidget = (VtnMovieDetailsWidget) data;
        final VtnMovieData mVtnMovieData = mVtnMovieDetailsWidget.getVtnMovieDataObj();
        VtnMovieDetailCardViewHolder mCardViewHolder = null;


        // Reuses the holder saved by an earlier render so the `findViewById` lookups run only once
        // per card view.
        if (mCardView.getTag() instanceof VtnMovieDetailCardViewHolder) {
            mCardViewHolder = (VtnMovieDetailCardViewHolder) mCardView.getTag();
        }

        if (mCardViewHolder == null) {
            mCardViewHolder = new VtnMovieDetailCardViewHolder();
            mCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);
            mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);
            mCardViewHolder.tag_line = (TextView) mCardView.findViewById(R.id.tag_line);

            mCardViewHolder.btn_play = (TextView) mCardView.findViewById(R.id.btn_play);
            mCardViewHolder.btn_resume = (TextView) mCardView.findViewById(R.id.btn_resume);
            mCardViewHolder.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);

            mCardViewHolder.btn_download = mCardView.findViewById(R.id.btn_download);
            mCardViewHolder.label_download = (TextView) mCardView.findViewById(R.id.label_download);

            mCardViewHolder.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);

            mCardViewHolder.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
            mCardViewHolder.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);

            mCardViewHolder.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);
            mCardViewHolder.btn_share = mCardView.findViewById(R.id.btn_share);

            mCardViewHolder.hld_star_rating = mCardView.findViewById(R.id.hld_star_rating);
            mCardViewHolder.hld_btn_group3 = mCardView.findViewById(R.id.hld_btn_group3);
            mCardViewHolder.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            mCardViewHolder.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
            mCardViewHolder.btn_play_trailer = mCardView.findViewById(R.id.btn_play_trailer);

            mCardViewHolder.hld_dummy_left = mCardView.findViewById(R.id.hld_dummy_left);
            mCardViewHolder.hld_dummy_right = mCardView.findViewById(R.id.hld_dummy_right);

            mCardViewHolder.info_cast_crew_hld = mCardView.findViewById(R.id.info_cast_crew_hld);
            mCardViewHolder.info_cast_crew_title = (TextView) mCardView.findViewById(R.id.info_cast_crew_title);
            mCardViewHolder.info_cast_crew_info = (TextView) mCardView.findViewById(R.id.info_cast_crew_info);
            mCardViewHolder.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
            mCardViewHolder.info_desc_title = (TextView) mCardView.findViewById(R.id.info_desc_title);
            mCardViewHolder.info_desc_info = (TextView) mCardView.findViewById(R.id.info_desc_info);

            mCardViewHolder.vtn_tags_closed_caption = mCardView.findViewById(R.id.vtn_tags_closed_caption);
            mCardViewHolder.vtn_tags_5o1 = mCardView.findViewById(R.id.vtn_tags_5o1);

            // Each star is an included layout whose icon shares the id `vtn_star`, so the icon is
            // found inside each star container by a second lookup.
            mCardViewHolder.vtn_star_1 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_1).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_2 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_2).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_3 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_3).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_4 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_4).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_5 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_5).findViewById(R.id.vtn_star);

            mCardViewHolder.vtn_star_1.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_2.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_3.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_4.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_5.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);

            // Storing the holder matters beyond caching: the add-to-watchlist error callback reads
            // it back from the tag to restore the buttons.
            mCardView.setTag(mCardViewHolder);
        }
        // Shows the small 3x4 thumbnail first and replaces it with the full poster once that
        // loads.
        Glide
                .with(mContext).load(mVtnMovieData.getPosterURL(mContext))
                .thumbnail(
                        Glide
                                .with(mContext)
                                .load(mVtnMovieData.getThumb3x4_w150())
                )
                .into(mCardViewHolder.image);

        mCardViewHolder.title.setText(getMovieTitleText(mVtnMovieData));
        mCardViewHolder.tag_line.setText(getTagLineText(mVtnMovieData));
        // The same `canShowMetaYN` flag also gates the year in the title and the language in the
        // tag line.
        mCardViewHolder.hld_star_rating.setVisibility(mVtnMovieData.canShowMetaYN() ? View.VISIBLE : View.GONE);

        mCardViewHolder.info_cast_crew_title.setText(VtnUtils.formatHTML(mVtnMovieData.labels().section_title_for_cast_crew));
        mCardViewHolder.info_desc_title.setText(VtnUtils.formatHTML(mVtnMovieData.labels().section_title_for_description));

        String mCastText = getCastAndCrewText(mVtnMovieData);
        mCardViewHolder.info_cast_crew_info.setText(mCastText);
        // The cast section is hidden when `getCastAndCrewText` yields nothing, which happens when
        // every cast and crew field is empty by `isEmptyStr`.
        mCardViewHolder.info_cast_crew_hld.setVisibility(!isEmptyStr(mCastText) ? View.VISIBLE : View.GONE);

        String mDescText = mVtnMovieData.getDescription();
        mCardViewHolder.info_desc_info.setText(VtnUtils.formatHTMLRaw(mDescText));
        // Visibility is decided on the raw description, so a description of null, "" or "null"
        // hides the section even though formatted text was set.
        mCardViewHolder.info_desc_hld.setVisibility(!isEmptyStr(mDescText) ? View.VISIBLE : View.GONE);

        // Makes links inside the formatted description respond to taps.
        mCardViewHolder.info_desc_info.setMovementMethod(LinkMovementMethod.getInstance());

        setupMovieRating(mCardViewHolder, mVtnMovieData);

        mCardViewHolder.vtn_tags_closed_caption.setVisibility((mVtnMovieData.isVideoSubtitleAvailable()) ? View.VISIBLE : View.GONE);
        mCardViewHolder.vtn_tags_5o1.setVisibility((mVtnMovieData.isVideo_5_1()) ? View.VISIBLE : View.GONE);;

        // Primary, secondary and ternary map to `btn_play`, `btn_resume` and `btn_secondary`
        // respectively.
        boolean showPrimaryBtn = false;
        boolean showSecondaryBtn = false;
        boolean showTernaryBtn = false;

        // The label comes from the first case that holds, in the order play, upgrade,
        // subscription, login. `triggerAction` tests the same order, so the label and the tap
        // action agree. For example, a movie that cannot play but allows both upgrade and login
        // shows the upgrade label and navigates to upgrade. If no case holds, the button is
        // hidden.
        if (mVtnMovieData.canPlayVideoYN()) {
            showPrimaryBtn = true;
            // When resuming is possible, the primary button reads resume and taps pass
            // resume=true. The second button then offers start over with resume=false.
            mCardViewHolder.btn_play.setText((mVtnMovieData.canResumeVideoYN()) ? R.string.vstr_caps_resume : R.string.vstr_caps_play_now);

        } else if (mVtnMovieData.canShowUpgradeButtonYN()) {
            showPrimaryBtn = true;
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowUpgradeButton().getLabel()));

        } else if (mVtnMovieData.canShowSubscriptionButtonYN()) {
            showPrimaryBtn = true;
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowSubscriptionButton().getLabel()));

        } else if (mVtnMovieData.canShowLoginButtonYN()) {
            showPrimaryBtn = true;
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowLoginButton().getLabel()));

        }

        VtnLog.trace("showPrimaryBtn: " + showPrimaryBtn);
        mCardViewHolder.btn_play.setVisibility(showPrimaryBtn ? View.VISIBLE : View.GONE);
        // Setting a click listener makes the view clickable, which it needs to receive the rest of
        // a gesture after `ACTION_DOWN`. The real work happens in the touch listener on
        // `ACTION_UP`. Because that listener returns false, normal press handling still runs.
        mCardViewHolder.btn_play.setOnClickListener(getDummyOnClickListener());
        // A primary tap asks for activity state invalidation (true) and for resume playback
        // (true).
        mCardViewHolder.btn_play.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, true);
                return false;
            }
        }));


        // Start over is offered only when the video is playable and has a resume point, the same
        // condition that turned the primary button into resume.
        if (mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canResumeVideoYN()) {
            mCardViewHolder.btn_resume.setText(R.string.vstr_caps_start_over);
            showSecondaryBtn = true;
        }

        mCardViewHolder.btn_resume.setVisibility(showSecondaryBtn ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_resume.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_resume.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, false);
                return false;
            }
        }));

        // The ternary button is the rent option. Its tap goes straight to
        // `triggerSecondaryBtnAction`, which does nothing unless rent is still allowed at tap
        // time.
        if (mVtnMovieData.canShowRentButtonYN()) {
            showTernaryBtn = true;
            mCardViewHolder.btn_secondary.setText(VtnUtils.formatHTML(mVtnMovieData.canShowRentButton().getLabel()));
        }

        mCardViewHolder.btn_secondary.setVisibility(showTernaryBtn ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_secondary.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_secondary.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true);
                return false;
            }
        }));


        // Counts how many of the four bottom-row buttons (trailer, download, watchlist, share) are
        // shown. The count, from 0 to 4, decides the spacer views below.
        int visibleButtons = 0;

        boolean showPlayTrailerBtn = false;
        boolean showDownloadBtn = false;
        boolean showSecondaryBtmHld = false;
        boolean showWatchListAdd = false;
        boolean showWatchListRemove = false;
        boolean showWatchList = false;
        boolean showShareBtn = false;

        // The trailer needs both a trailer to exist and its primary trailer node to allow showing.
        if (mVtnMovieData.hasPlayVideoTrailer()
                && mVtnMovieData.canPlayVideoTrailerPrimary().canShow()) {
            showPlayTrailerBtn = true;
            showSecondaryBtmHld = true;
            visibleButtons++;
        }

        mCardViewHolder.hld_btn_play_trailer.setVisibility(showPlayTrailerBtn ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_play_trailer.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_play_trailer.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The trailer player is launched only from an `Activity` context. Any other
                // context only logs a trace.
                if (mContext instanceof Activity) {
                    Activity mActivity  = (Activity) mContext;
                    VtnUpNextData mVtnUpNextData = mVtnMovieDetailsWidget.getVtnUpNextData();
                    mActivity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(mActivity, mVtnMovieData, mVtnUpNextData , false));

                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");

                }
                return false;
            }
        }));

        // Download is offered only for a playable video that also allows downloading.
        // `triggerVideoDownload` rechecks both conditions at tap time.
        if (mVtnMovieData.canPlayVideoYN()) {

            if (mVtnMovieData.canShowDownloadOptionYN()) {
                visibleButtons++;
                showDownloadBtn = true;
                showSecondaryBtmHld = true;

            }
        }

        mCardViewHolder.hld_btn_download.setVisibility(showDownloadBtn ? View.VISIBLE: View.GONE);
        mCardViewHolder.btn_download.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_download.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerVideoDownload(mCardView, mVtnMovieData, mVtnMovieDetailsWidget);
                return false;
            }
        }));

        // A fresh `Object` is stored on every render, even when download is hidden. Any poll loop
        // started earlier holds an older token, fails its identity check on its next tick and
        // stops. Only the latest render's loop survives.
        mCardViewHolder.label_download.setTag(R.id.label_download, new Object());
        if (showDownloadBtn) {
            // Polling starts only when the download button is shown. The label is held weakly, and
            // the video id is passed as a string because the download utilities key records by
            // string.
            checkAndPollForVideoDownloadProgress(
                    new WeakReference<TextView>(mCardViewHolder.label_download),
                    String.valueOf(mVtnMovieData.getVideoId())
            );
        }

        // Add is shown when mWatchAdd is not set and the movie is not yet in the watchlist. Remove
        // is only shown when add is hidden, so this render never shows both.
        if (!mWatchAdd && !mVtnMovieData.isInWatchlistYN()) {
            showWatchListAdd = true;
        }

        // A final alias so the anonymous touch listeners can capture the holder.
        final VtnMovieDetailCardViewHolder mFinalCardViewHolder = mCardViewHolder;
        mCardViewHolder.hld_btn_watchlist_add.setVisibility(showWatchListAdd ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The holders are swapped right away on tap, before the API call returns; a
                // failed call swaps them back.
                mFinalCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
                mFinalCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                // Recorded before the request so later renders by this instance keep add hidden.
                // `addToWatchList`'s error callback resets it.
                mWatchAdd = true;
                addToWatchList(mCardView, mVtnMovieData);
                return false;
            }
        }));

        // Remove is shown exactly when add is not. Both may still be hidden below for a signed-out
        // user.
        if (!showWatchListAdd) {
            showWatchListRemove = true;
        }

        mCardViewHolder.hld_btn_watchlist_remove.setVisibility(showWatchListRemove ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_watchlist_remove.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_remove.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swapped immediately as for add. The delete request's error callback is empty, so
                // a failed remove does not restore the add button.
                mFinalCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mFinalCardViewHolder.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                mWatchAdd = false;
                deleteFromWatchList(mCardView, mVtnMovieData);
                return false;
            }
        }));

        // This flag only drives the bottom-row count and group visibility. The add/remove holders'
        // own visibility was set above, and only the sign-in check below hides them.
        showWatchList = mVtnMovieData.canShowWatchListButtonYN();

        {

            // For a signed-out user, both watchlist holders are hidden and the button is left out
            // of the count, whatever the movie data allows.
            VtnUserProfile mProfile = new VtnUserProfile(mContext);
            if (!mProfile.isAuth()) {
                mCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
                showWatchList = false;
            }
        }

        if (showWatchList) {
            visibleButtons++;
            showSecondaryBtmHld = true;
        }

        // Share is shown and counted whenever the movie data allows it. There is no sign-in check.
        showShareBtn = mVtnMovieData.canShowShareButtonYN();
        if (showShareBtn) {
            visibleButtons++;
            showSecondaryBtmHld = true;
        }

        mCardViewHolder.hld_btn_share.setVisibility(showShareBtn ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_share.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_share.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerShareAction(mCardView, mVtnMovieData);
                return false;
            }
        }));

        // Spacers are shown only when exactly two bottom buttons are visible. For example, trailer
        // plus share gives 2 and shows them; 1, 3 or 4 visible buttons hide them.
        if (visibleButtons == 2) {
            mCardViewHolder.hld_dummy_left.setVisibility(View.VISIBLE);
            mCardViewHolder.hld_dummy_right.setVisibility(View.VISIBLE);

        } else {
            mCardViewHolder.hld_dummy_left.setVisibility(View.GONE);
            mCardViewHolder.hld_dummy_right.setVisibility(View.GONE);
        }
        // The whole bottom row is hidden when none of its buttons is visible.
        mCardViewHolder.hld_btn_group3.setVisibility(showSecondaryBtmHld ? View.VISIBLE : View.GONE);

        // The flag is cleared before acting, so one arming triggers at most once. The action runs
        // only for a signed-in user whose video is not yet playable, so it follows the upgrade,
        // subscription, login or rent path. It passes false for invalidation, so
        // `reqVtnInvalidateActivityState` does nothing there.
        if (__VTN_SET_ACTION_AUTO_TRIGGER && (__VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis())) {
            __VTN_SET_ACTION_AUTO_TRIGGER = false;

            VtnUserProfile mProfile = new VtnUserProfile(mContext);
            if (mProfile.isAuth()) {
                if (!mVtnMovieData.canPlayVideoYN()) {
                    triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, false, true);
                }

            }
        }
    }

    /**
     * Uses the same priority as the primary label: play, upgrade, subscription, login, then rent
     * as a last resort. `reqInvalidateActivityState` is forwarded only to the navigation paths;
     * playback ignores it.
     */
    private void triggerAction(ViewGroup mCardView, VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean reqInvalidateActivityState, boolean resume) {
        if (mVtnMovieData.canPlayVideoYN()) {
            playVideo(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, resume);

        } else if (mVtnMovieData.canShowUpgradeButtonYN()) {
            // The navigation node itself goes out as the card data, with its own URL params as the
            // parameter map.
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowUpgradeButton().getNavURL(), mVtnMovieData.canShowUpgradeButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, reqInvalidateActivityState);

        } else if (mVtnMovieData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowSubscriptionButton().getNavURL(), mVtnMovieData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, reqInvalidateActivityState);

        } else if (mVtnMovieData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowLoginButton().getNavURL(), mVtnMovieData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, reqInvalidateActivityState);

        } else {
            // The final fallback is rent, which is itself a no-op when rent is unavailable.
            triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, reqInvalidateActivityState);
        }
    }

    /**
     * Runs for the rent button and as `triggerAction`'s fallback. Nothing happens unless rent is
     * allowed.
     */
    private void triggerSecondaryBtnAction(ViewGroup mCardView, VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean reqInvalidateActivityState) {
        if (mVtnMovieData.canShowRentButtonYN()) {
            // The video id and plan id are put into the map returned by `getUrlParams` before it
            // is handed over, so the navigation target receives both alongside the node's own
            // params.
            HashMap<String, String> mapURLParams = mVtnMovieData.canShowRentButton().getNavURL().getUrlParams();
            mapURLParams.put("video_id", String.valueOf(mVtnMovieData.getVideoId()));
            mapURLParams.put("planid", String.valueOf(mVtnMovieData.getVideoPlanId()));
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowRentButton().getNavURL(), mapURLParams);
            reqVtnInvalidateActivityState(mVtnMovieData, reqInvalidateActivityState);
        }
    }

    /**
     * Acts only when asked to and when the context is a `VtnBaseAppCompatActivity`. The activity
     * is told to invalidate its state; for a signed-out user, the request then goes on to
     * `reqAutoActionTrigger`.
     */
    private void reqVtnInvalidateActivityState(VtnMovieData mVtnMovieData, boolean reqInvalidateActivityState) {
        if ((mContext != null) && (reqInvalidateActivityState)) {
            if (mContext instanceof VtnBaseAppCompatActivity) {
                VtnBaseAppCompatActivity mActivity = (VtnBaseAppCompatActivity) mContext;
                mActivity.reqVtnInvalidateActivityState();

                VtnUserProfile mProfile = new VtnUserProfile(mContext);
                if (!mProfile.isAuth()) {
                    reqAutoActionTrigger(mVtnMovieData, reqInvalidateActivityState);
                }
            }

        }
    }

    private void reqAutoActionTrigger(VtnMovieData mVtnMovieData, boolean reqInvalidateActivityState) {
    }

    /**
     * Repeats the render-time gates (playable and download allowed) before acting. The flow then
     * splits into an existing download, which shows a toast and opens the offline list, and a new
     * one. A new download checks network, the download limit and storage before showing the
     * bitrate picker.
     */
    private void triggerVideoDownload(ViewGroup mCardView, VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget) {
        if (mVtnMovieData.canPlayVideoYN()) {
            if (mVtnMovieData.canShowDownloadOptionYN()) {

                // Both the platform download id and the offline record are looked up by the
                // stringified video id.
                long mExistingDownloadId= VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                VtnNodeOfflineVideo mExistingDownloadObj = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnMovieData.getVideoId()));

                boolean isExisting= false;

                // Decides whether a record counts as existing. HLS downloads, and MP4 downloads
                // when service download is enabled, are retried and always count. Otherwise the
                // record counts only with a positive download id that is still active. With no
                // offline record, the new-download path always runs.
                if (mExistingDownloadObj != null) {
                    if (mExistingDownloadObj.getVtnVideoMetaWidget().isHlsDownloadType()) {
                        isExisting = true;
                        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));

                    } else if (VtnDownloadUtils.isMp4DwViaServiceEnabled()) {
                        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                        isExisting = true;

                    } else {
                        if ((mExistingDownloadId > 0) && VtnDownloadUtils.isActiveDownloadId(mContext, mExistingDownloadId)) {
                            isExisting = true;
                        }

                    }
                }

                // "Already downloaded" is shown only when the record's status equals "COMPLETED".
                // Every other existing case shows "Download in progress". Both then open the
                // offline video screen.
                if (isExisting) {
                    String mMessage = "Download in progress";
                    if (mExistingDownloadObj != null) {
                        if ("COMPLETED".equals(mExistingDownloadObj.getStatus())) {
                            mMessage = "Already downloaded";

                        }
                    }

                    Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT).show();
                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

                } else {

                    // Without a network connection, a toast is shown and nothing else happens.
                    if (VtnUtils.isNetworkAvailable(mContext)) {

                        long mVideoSizeByte = mVtnMovieData.getVideoSizeBytes();
                        long mAvailableSpaceByte = VtnDownloadUtils.getAvailableStorageBytes(mContext);

                        VtnLog.trace("Memory check: " + mAvailableSpaceByte + ", " + mVideoSizeByte);

                        // The limit applies only to videos not yet in the offline list, so an
                        // entry already listed can restart past the limit. For example, with a
                        // limit of 5 and 5 saved videos, a new title shows the limit dialog and
                        // returns.
                        boolean isExistsInOfflinePlaylist = (mExistingDownloadObj != null);
                        int mDownloadCount = VtnDownloadUtils.getOfflineVideoList(mContext).size();
                        int mDownloadLimit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);

                        if (!isExistsInOfflinePlaylist) {

                            if (mDownloadCount >= mDownloadLimit) {
                                String message = "Allowed offline videos limit exceeded. Want to remove old downloads?";
                                String title = "Download limit exceeds";

                                VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {

                                    public void run() {
                                        mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                                    }

                                }, "YES", "NO");

                                return;

                            }
                        }

                        // Runs for new and listed videos alike. If the video is larger than free
                        // storage, a dialog appears and the method returns without downloading.
                        // With saved downloads, the dialog offers the offline list. With none, it
                        // opens storage settings and quietly ignores a missing settings screen.
                        if (mVideoSizeByte > mAvailableSpaceByte) {
                            if (VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {

                                String message = "Storage space not available for download.";
                                message += " Want to remove old downloads?";
                                String title = "Low memory";

                                VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {

                                    public void run() {
                                        mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                                    }

                                }, "YES", "NO");

                            } else {
                                String message = "Storage space not available for download.";
                                String title = "Low memory";

                                VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {

                                    public void run() {
                                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }

                                });

                            }

                            return;

                        }

                        // Nothing is downloaded until the user picks a bitrate. The choice starts
                        // the download from the video meta data URL and then records a "started"
                        // entry in the download history.
                        VtnDownloadUtils.getBitrateDialog(mContext,
                                mVtnMovieData.getVideoResolutions(),
                                new VtnDownloadUtils.VtnBitrateSelector() {
                                    public void onBitrateSelected(String bitrate) {

                                        VtnLog.trace("Selected bitrate: " + bitrate);

                                        VtnDownloadUtils.triggerVideoDownload(
                                                mContext,
                                                mVtnMovieData.canShowVideoMeta().getDataURL(),
                                                String.valueOf(mVtnMovieData.getVideoId()),
                                                bitrate
                                        );

                                        pingAddDownloadHistory(mVtnMovieData);
                                    }
                                },
                                true
                        );

                    } else {
                        Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            }
        }

    }

    /**
     * Fire-and-forget: both callbacks are empty, so neither the server's reply nor a failure
     * affects the UI.
     */
    private void pingAddDownloadHistory(VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        VtnApiAddDownloadHistory mVtnApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject mResult) {
            }

            @Override
            protected void onError() {
            }
        };

        mVtnApiAddDownloadHistory
                .setVideoId(String.valueOf(mVtnMovieData.getVideoId()))
                .setStatus("started")
                .fetch(mVtnMovieData.canAddDownloadHistory().getDataURL());

    }

    /**
     * Appends the year in parentheses only when it is non-empty and meta is allowed. For example,
     * title "Dune" with year "2021" becomes "Dune (2021)".
     */
    private String getMovieTitleText(VtnMovieData mVtnMovieData) {
        String mMovieTitle = VtnUtils.formatHTML(mVtnMovieData.getTitle());
        String mMovieYear = mVtnMovieData.getVideoPublishYear();
        if (!isEmptyStr(mMovieYear) && mVtnMovieData.canShowMetaYN()) {
            mMovieTitle += " (" + mMovieYear + ")";

        }

        return mMovieTitle;
    }

    /**
     * Spends one point of rating per star: at least 1 gives full, at least 0.5 gives half, below
     * that empty. For example, 3.6 leaves 3.6, 2.6 and 1.6 (full), 0.6 (half) and -0.4 (empty):
     * three full, one half, one empty. A rating of 0.4 gives five empty stars; 5 or more gives
     * five full.
     */
    private void setupMovieRating(VtnMovieDetailCardViewHolder mCardViewHolder, VtnMovieData mVtnMovieData) {
        double mRating = mVtnMovieData.getVideoRatingInNumber();
        VtnLog.trace("rating : " + mRating + ", " + mVtnMovieData.getVideoRating());
        int mStarCount = 5;
        int mStarType = 0;

        for (int i = 0; i < mStarCount; i++) {
            if (mRating >= 1.0) {
                mStarType = 3; // FULL_STAR: 3

            } else if (mRating >= 0.5) {
                mStarType = 2; // HALF_STAR: 2

            } else {
                mStarType = 1; // EMPTY_STAR: 1

            }

            setRatingStarCard((i+1), mStarType, mCardViewHolder);
            mRating--;
        }
    }

    /**
     * Positions 1 to 5 map to the holder's star icons. Any other position returns without changing
     * anything.
     */
    private void setRatingStarCard(int mPosition, int mStarType, VtnMovieDetailCardViewHolder mCardViewHolder) {
        VtnFontIcon mVtnFontIcon = null;

        switch (mPosition) {
            case 1:
                mVtnFontIcon = mCardViewHolder.vtn_star_1;
                break;

            case 2:
                mVtnFontIcon = mCardViewHolder.vtn_star_2;
                break;

            case 3:
                mVtnFontIcon = mCardViewHolder.vtn_star_3;
                break;

            case 4:
                mVtnFontIcon = mCardViewHolder.vtn_star_4;
                break;

            case 5:
                mVtnFontIcon = mCardViewHolder.vtn_star_5;
                break;

            default:
                return;
        }

        // Resets the icon to the outline star first, so the default case and the empty case leave
        // the same result.
        mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
        mVtnFontIcon.setText(mContext.getString(R.string.fa_star));

        switch (mStarType) {
            case 1: // EMPTY_STAR
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
                break;

            case 2: // HALF_STAR
                // Half and full stars use the solid font. An empty star uses the regular font with
                // the same star glyph, so empty and full differ only by font.
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star_half_alt));
                break;

            case 3: // FULL_STAR
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
                break;

            default:
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
                break;
        }

    }

    /**
     * Does nothing with a null context or null data, and only logs when the context is not an
     * `Activity`. The resume flag goes to the player intent builder along with the widget's
     * up-next data.
     */
    private void playVideo(ViewGroup mCardView, VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean resume) {
        if (mContext == null) {
            return;
        }

        if (mVtnMovieData == null) {
            return;
        }

        if (mContext instanceof Activity) {
            Activity mActivity  = (Activity) mContext;
            VtnUpNextData mVtnUpNextData = mVtnMovieDetailsWidget.getVtnUpNextData();
            mActivity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(mActivity, mVtnMovieData, mVtnUpNextData , resume));

        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");

        }
    }

    /**
     * Treats null, "" and the literal text "null" in any letter case as empty. "NULL" counts as
     * empty; a single space does not.
     */
    private boolean isEmptyStr(String mStr) {
        return ((mStr == null)
                || ("".equals(mStr))
                || ("null".equalsIgnoreCase(mStr)));
    }

    /**
     * Joins the language (only when meta is allowed) and the formatted duration with " | ". When
     * subtitles or 5.1 audio are available and the line is non-empty, a trailing " | " is added.
     * For example, "Hindi | 2h 10m | ".
     */
    private String getTagLineText(VtnMovieData mVtnMovieData) {
        String mTagLine = "";

        if (!isEmptyStr(mVtnMovieData.getVideoLanguage()) && mVtnMovieData.canShowMetaYN()) {
            if (!isEmptyStr(mTagLine)) {
                mTagLine += " | ";

            }
            mTagLine += VtnUtils.formatHTML(mVtnMovieData.getVideoLanguage());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoDurationFormatted())) {
            if (!isEmptyStr(mTagLine)) {
                mTagLine += " | ";

            }
            mTagLine += VtnUtils.formatHTML(mVtnMovieData.getVideoDurationFormatted());

        }

        if ((mVtnMovieData.isVideoSubtitleAvailable() || mVtnMovieData.isVideo_5_1()) && !isEmptyStr(mTagLine)) {
            mTagLine += " | ";
        }

        return mTagLine;
    }

    /**
     * Actor, actress and comedian fields are joined with ", " under the starring label. Director,
     * music director, singer and genre each get their own labelled line, separated by "\n". For
     * example, actor "A" and director "B" give the starring label + ": A", a newline, then the
     * director label + ": B". If every field is empty, the result is "".
     */
    private String getCastAndCrewText(VtnMovieData mVtnMovieData) {
        String mCastText = "";
        String mCastName = "";

        if (!isEmptyStr(mVtnMovieData.getVideoActor())) {
            if (!isEmptyStr(mCastName)) {
                mCastName += ", ";

            }
            mCastName += VtnUtils.formatHTML(mVtnMovieData.getVideoActor());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoActress())) {
            if (!isEmptyStr(mCastName)) {
                mCastName += ", ";

            }
            mCastName += VtnUtils.formatHTML(mVtnMovieData.getVideoActress());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoComedian())) {
            if (!isEmptyStr(mCastName)) {
                mCastName += ", ";

            }
            mCastName += VtnUtils.formatHTML(mVtnMovieData.getVideoComedian());

        }

        if (!isEmptyStr(mCastName)) {
            if (!isEmptyStr(mCastText)) {
                mCastText += "\n";

            }
            mCastText += VtnUtils.formatHTML(mContext.getString(R.string.vstr_starring)) + ": " + mCastName;

        }

        if (!isEmptyStr(mVtnMovieData.getVideoDirector())) {
            if (!isEmptyStr(mCastText)) {
                mCastText += "\n";

            }
            mCastText += VtnUtils.formatHTML(mContext.getString(R.string.vstr_director)) + ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoDirector());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoMusicDirector())) {
            if (!isEmptyStr(mCastText)) {
                mCastText += "\n";

            }
            mCastText += VtnUtils.formatHTML(mContext.getString(R.string.vstr_music_director)) +  ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoMusicDirector());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoSinger())) {
            if (!isEmptyStr(mCastText)) {
                mCastText += "\n";

            }
            mCastText += VtnUtils.formatHTML(mContext.getString(R.string.vstr_singer)) +  ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoSinger());

        }

        if (!isEmptyStr(mVtnMovieData.getVideoGenre())) {
            if (!isEmptyStr(mCastText)) {
                mCastText += "\n";

            }
            mCastText += VtnUtils.formatHTML(mContext.getString(R.string.vstr_genre)) +  ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoGenre());

        }

        return mCastText;
    }

    /**
     * Forwards only `ACTION_UP` to the wrapped listener and returns its result. Down, move, cancel
     * and null events all return false without running the action.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mTouchListener) {
        View.OnTouchListener mOnTouchListener =
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event != null) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                return mTouchListener.onTouch(v, event);
                            }
                        }

                        return false;
                    }
                };

        return mOnTouchListener;
    }

    /**
     * A new no-op listener per call. Its only effect is making the view clickable so the touch
     * wrapper receives `ACTION_UP`.
     */
    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        return mOnClickListener;
    }

    /**
     * Returns without a request for null data, when the add button is not allowed, or when its
     * data URL is empty by `isEmptyStr`.
     */
    private void addToWatchList(ViewGroup mCardView, VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        if (!mVtnMovieData.addToWatchlistButtonYN()) {
            return;
        }

        if (isEmptyStr(mVtnMovieData.addToWatchlistButton().getDataURL())) {
            return;
        }

        // The id is recorded locally before the request. The error callback undoes this with
        // `logRemovedWatchListVideoId`, clears `mWatchAdd` and restores the holders.
        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiAddToWatchlist mVtnApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject mResult) {
                if (mResult == null) {
                    return;
                }
                // The reply's "response" object is wrapped to read the success flag and message.
                VtnPageData mVtnPageData = new VtnPageData(mResult.optJSONObject("response"));
                // The toast, the home page invalidation and the watchlist refresh happen only on a
                // success response. A null result is ignored.
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());
                mWatchAdd = false;
                // The holder is read from the card's tag at error time rather than captured, so
                // the views are restored even after a re-render replaced the listeners.
                if (mCardView.getTag() instanceof VtnMovieDetailCardViewHolder) {
                    ((VtnMovieDetailCardViewHolder) mCardView.getTag()).hld_btn_watchlist_remove.setVisibility(View.GONE);
                    ((VtnMovieDetailCardViewHolder) mCardView.getTag()).hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                }
            }
        };

        mVtnApiAddToWatchlist.
                setVideoId(String.valueOf(mVtnMovieData.getVideoId()))
                .fetch(mVtnMovieData.addToWatchlistButton().getDataURL());
    }

    /**
     * Mirrors `addToWatchList`, with the same three early returns. The local removal is logged
     * before the request, and an error is ignored, so the local removal stands.
     */
    private void deleteFromWatchList(ViewGroup mCardView, VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        if (!mVtnMovieData.deleteFromWatchlistButtonYN()) {
            return;
        }

        if (isEmptyStr(mVtnMovieData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiDeleteFromWatchlist mVtnApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject mResult) {
                if (mResult == null) {
                    return;
                }
                // On success, it shows the server's message, invalidates the home page state and
                // refreshes the user's watchlist, just as the add path does.
                VtnPageData mVtnPageData = new VtnPageData(mResult.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {

            }
        };

        mVtnApiDeleteFromWatchlist
                .setVideoId(String.valueOf(mVtnMovieData.getVideoId()))
                .fetch(mVtnMovieData.deleteFromWatchlistButton().getDataURL());

    }

    /**
     * Delegates to the activity manager's static home page invalidation. Both watchlist success
     * callbacks call it.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Implemented by subclasses to navigate. It receives the card view, the navigation node as
     * card data and the URL parameters to use.
     */
    protected abstract void fireOnVtnCardClicked(View mCardView, Object mCardData, Map<String, String> mParams);

    /**
     * Builds the text as message, then a space only if the message is non-empty, then the link.
     * For example, "Watch now" and link L give "Watch now L". It starts a plain-text `ACTION_SEND`
     * intent without a chooser.
     */
    private void triggerShareAction(ViewGroup mCardView, VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        VtnNodeShareAction mVtnNodeShareAction= mVtnMovieData.getSocialShareButtons().getGeneral();
        String mMainText = "";

        mMainText += mVtnNodeShareAction.getMessage();
        if (!"".equals(mMainText)) {
            mMainText += " ";
        }

        mMainText += mVtnNodeShareAction.getLink();

        Intent mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.putExtra(Intent.EXTRA_TEXT, mMainText);
        mShareIntent.setType("text/plain");

        mContext.startActivity(mShareIntent);
    }

    /**
     * Reschedules itself every 5000 ms for as long as the label can still be obtained and no later
     * render has replaced the label's poll tag. Each pass
     * re-reads the offline record, so the label follows progress without any callback from the
     * downloader.
     */
    private void checkAndPollForVideoDownloadProgress(
            final WeakReference<TextView> mDownloadLabelRef,
            final String videoId
    ) {

        // Stays 0 unless a record exists whose status is not the error label.
        int mProgressPercent =  0;
        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);
        if (mDownloadLabelRef == null) {
            return;
        }

        // May be null once the label is gone. The offline record is still read, but nothing is
        // shown or rescheduled, so the loop ends there.
        final TextView mDownloadLabel = mDownloadLabelRef.get();
        // The default text stays unless the record's status is neither error nor completed and the
        // percent is under 100. For example, 42 shows "42%", while 100 or a completed status shows
        // the download label.
        String mDownloadLabelText = mContext.getString(R.string.vstr_download);


        VtnNodeOfflineVideo mExistingDownloadObj = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);

        if (mExistingDownloadObj != null) {
            String mPlaybackStatus = mExistingDownloadObj.getStatus();
            // 8: error status, 16: completed status
            if (!VtnDownloadUtils.getStatusLabel(8).equals(mPlaybackStatus)) {
                mProgressPercent = mExistingDownloadObj.getDownloadPercent();
                if (!VtnDownloadUtils.getStatusLabel(16).equals(mPlaybackStatus)) {
                    if (mProgressPercent < 100) {
                        mDownloadLabelText = "" + mProgressPercent + "%";
                    }
                }
            }

        }

        final String mDownloadText = mDownloadLabelText;
        if (mDownloadLabel != null) {
            // An `IllegalStateException` from updating or posting is swallowed, which ends this
            // loop without a reschedule.
            try {
                mDownloadLabel.setText(VtnUtils.formatHTML(mDownloadText));
                // Captured when scheduling, so the next tick can tell whether a newer render has
                // since replaced the token.
                final Object mPollToken = mDownloadLabel.getTag(R.id.label_download);
                // The runnable is posted to the label's own handler, so each later pass touches
                // the label on its UI thread.
                mDownloadLabel.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                TextView mLabel = mDownloadLabelRef.get();
                                // An identity comparison: the fresh `Object` from a newer render
                                // never matches, and a cleared weak reference also stops the loop.
                                if (mLabel != null && mLabel.getTag(R.id.label_download) == mPollToken) {
                                    checkAndPollForVideoDownloadProgress(mDownloadLabelRef, videoId);
                                }
                            }
                        }, 5000
                );

            } catch (IllegalStateException mException) {
                // Do nothing


            }

        }
    }

}
