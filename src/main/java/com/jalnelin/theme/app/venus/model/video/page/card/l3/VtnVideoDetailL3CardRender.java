/*
 * Builds and binds a video detail card. It inflates the layout, then on each render fills the
 * title, movie and duration text, and sets up the primary, secondary and grouped action buttons,
 * the description, and an accordion list of class modules with a multi-title header. Button taps
 * lead to playback, to navigation through the abstract fireOnVtnCardClicked, to offline download
 * checks, to watchlist API calls or to a share intent. The view holder is stored as the card
 * view's tag and also kept in the mVH field, which the class-module helpers read, so
 * renderVideoDetailFrame must bind first before they can do anything. Watchlist taps swap the
 * buttons at once and keep the mWatchAdd flag across re-renders, while a shown download label
 * polls its progress every five seconds.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l3;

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
import com.jalnelin.base.v2.model.data.accordion.VtnAccordionCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.accordion.VtnAccordionStackWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.page.card.l3.vh.VtnClassModuleAccordionStackItemVH;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply fireOnVtnCardClicked, which receives every navigation the card does not handle
 * itself: upgrade, subscription, login, rent, the fallback play URL and class module taps.
 */
public abstract class VtnVideoDetailL3CardRender {

    /**
     * Used for inflation, resources, toasts and starting activities. Playback only starts when it
     * is an Activity, and activity-state invalidation only happens when it is a
     * VtnBaseAppCompatActivity.
     */
    private final Context mContext;
    /**
     * Belongs to the renderer, not to a video, so one renderer drawing several videos shares it.
     * An add tap sets it true; a remove tap or a failed add request sets it false.
     */
    private boolean mWatchAdd;
    /**
     * Reassigned on every render to the holder of the card just rendered. The class-module helpers
     * and the expand listener read this field when they run, so they act on the most recently
     * rendered card.
     */
    VtnVideoDetailL3CardVH mVH=null;

    /**
     * Static, so one value is shared by every renderer in the process. renderVideoDetailFrame
     * clears it the first time it finds it set with its deadline passed.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * Compared with System.currentTimeMillis, so it holds an epoch time in milliseconds; at 0, a
     * set flag is due at once.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    public VtnVideoDetailL3CardRender(Context context) {
        mContext = context;
    }

    /**
     * Inflates without attaching to parent, so the caller adds the returned view itself. The view
     * has no holder tag until renderVideoDetailFrame binds it.
     */
    public ViewGroup getCardView(ViewGroup parent) {
        ViewGroup mCardVew = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_widget_layout_video_detail_l3, parent, false);
        return mCardVew;
    }

    /**
     * Does nothing unless obj is a VtnVideoDetailsWidget. The card view is reused across calls:
     * the first call builds the holder and stores it as the tag, and later calls reuse it while
     * rebinding every listener and visibility.
     */
    public void renderVideoDetailFrame(final ViewGroup mCardView, Object obj) {
        if (obj instanceof VtnVideoDetailsWidget) {
            final VtnVideoDetailsWidget mVtnVideoDetailsWidget = (VtnVideoDetailsWidget) obj;
            final VtnVideoData mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
            // The tag check yields null for a fresh view or for one tagged with something else,
            // and that null leads into the lookup block below.
            mVH = (mCardView.getTag() instanceof VtnVideoDetailL3CardVH)
                    ? (VtnVideoDetailL3CardVH) mCardView.getTag() : null;

            if(mVH ==null) {
                mVH = new VtnVideoDetailL3CardVH();
                mVH.title = mCardView.findViewById(R.id.title);
                mVH.movie = mCardView.findViewById(R.id.movie);
                mVH.duration = mCardView.findViewById(R.id.duration);
                mVH.btn_primary = mCardView.findViewById(R.id.btn_primary);
                mVH.btn_secondary = mCardView.findViewById(R.id.btn_secondary);
                mVH.btn_play_trailer = mCardView.findViewById(R.id.btn_play_trailer);
                mVH.btn_download = mCardView.findViewById(R.id.btn_download);
                mVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
                mVH.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);
                mVH.btn_share = mCardView.findViewById(R.id.btn_share);
                mVH.label_download = mCardView.findViewById(R.id.label_download);
                mVH.hld_group = mCardView.findViewById(R.id.hld_group);
                mVH.hld_btn_group = mCardView.findViewById(R.id.hld_btn_group);
                mVH.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
                mVH.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
                mVH.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
                mVH.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
                mVH.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);

                mVH.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
                mVH.info_desc_title = mCardView.findViewById(R.id.info_desc_title);
                mVH.info_desc_info = mCardView.findViewById(R.id.info_desc_info);
                mVH.hld_dummy_left = mCardView.findViewById(R.id.hld_dummy_left);
                mVH.hld_dummy_right = mCardView.findViewById(R.id.hld_dummy_right);
                mVH.hld_accordion_stack = mCardView.findViewById(R.id.hld_accordion_stack);
                mVH.hld_trailer = mCardView.findViewById(R.id.hld_trailer);

                mVH.hld_class_module_multi_title = mCardView.findViewById(R.id.hld_class_module_multi_title);
                mVH.hld_class_module_multi_title_primary = mCardView.findViewById(R.id.hld_class_module_multi_title_primary);
                mVH.gl_class_module_multi_title_primary = mCardView.findViewById(R.id.gl_class_module_multi_title_primary);
                mVH.hld_class_module_multi_title_secondary = mCardView.findViewById(R.id.hld_class_module_multi_title_secondary);
                mVH.gl_class_module_multi_title_secondary = mCardView.findViewById(R.id.gl_class_module_multi_title_secondary);

                mVH.hld_class_modules_grid_layout= mCardView.findViewById(R.id.hld_class_modules_grid_layout);
                mVH.class_modules_grid_layout = mCardView.findViewById(R.id.class_modules_grid_layout);
                mVH.hld_show_more = mCardView.findViewById(R.id.hld_show_more);
                mVH.btn_show_more = mCardView.findViewById(R.id.btn_show_more);
                mVH.hld_class_module_title = mCardView.findViewById(R.id.hld_class_module_title);
                mVH.class_module_title = mCardView.findViewById(R.id.class_module_title);
                mVH.hld_class_module_sub_line = mCardView.findViewById(R.id.hld_class_module_sub_line);
                mVH.class_module_sub_line = mCardView.findViewById(R.id.class_module_sub_line);

                // Keeping the holder as the tag lets a re-render skip the findViewById lookups,
                // and it lets the watchlist error callback find the card's current buttons.
                mCardView.setTag(mVH);

            }

            // SET CARD VIEW

            mVH.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));

            // getMovieName returns an empty string when the video has no movie name, and that
            // hides the row; getDuration below works the same way.
            mVH.movie.setText(getMovieName(mVtnVideoData));
            mVH.movie.setVisibility((!VtnUtils.isEmptyStr(getMovieName(mVtnVideoData))) ? View.VISIBLE : View.GONE);

            mVH.duration.setText(getDuration(mVtnVideoData));
            mVH.duration.setVisibility((!VtnUtils.isEmptyStr(getDuration(mVtnVideoData))) ? View.VISIBLE : View.GONE);

            // Label precedence is upgrade, then subscription, then login, and only one label is
            // shown. If none applies, the button is hidden.
            boolean primaryVisible = false;

            if (mVtnVideoData.canShowUpgradeButtonYN()) {
                primaryVisible = true;
                mVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowUpgradeButton().getLabel()));
            } else if (mVtnVideoData.canShowSubscriptionButtonYN()) {
                primaryVisible = true;
                mVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowSubscriptionButton().getLabel()));
            } else if (mVtnVideoData.canShowLoginButtonYN()) {
                primaryVisible = true;
                mVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowLoginButton().getLabel()));
            }
            mVH.btn_primary.setVisibility((primaryVisible)? View.VISIBLE:View.GONE);
            mVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Passes true for both flags, so a navigation result asks the activity to
                    // invalidate its state, and a playable video starts with autoPlay on.
                    triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget,true, true);
                    return false;
                }
            }));

            // Only the rent option can show the secondary button. triggerSecondaryBtnAction checks
            // the same rent condition, so without it the listener does nothing.
            boolean secondaryVisible = false;

            if (mVtnVideoData.canShowRentButtonYN()) {
                secondaryVisible = true;
                mVH.btn_secondary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowRentButton().getLabel()));
            }
            mVH.btn_secondary.setVisibility((secondaryVisible)? View.VISIBLE:View.GONE);
            mVH.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerSecondaryBtnAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget,true);
                    return false;
                }
            }));


            // btnGroupCount counts the shown group buttons (trailer, download, watchlist for
            // signed-in users, share) to pick the spacer layout. groupButtonVisible decides
            // whether the whole group row shows.
            int btnGroupCount = 0;
            boolean groupButtonVisible = false;

            // PLAY TRAILER

            if(mVtnVideoData.hasPlayVideoTrailer()) {
                // The trailer counts only when the video has a trailer and its primary trailer
                // action can show.
                if (mVtnVideoData.canPlayVideoTrailerPrimary().canShow()) {
                    btnGroupCount++;
                    groupButtonVisible = true       ;
                }
            }
            // At this point groupButtonVisible holds only the trailer result, so it also serves as
            // the trailer holder's visibility before the later buttons fold into it.
            mVH.hld_btn_play_trailer.setVisibility((groupButtonVisible)? View.VISIBLE:View.GONE);
            mVH.btn_play_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_play_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The trailer button has no action here
                    return false;
                }
            }));

            // Download

            boolean downloadButtonVisible = false;

            // Download needs both a playable video and the download option. triggerVideoDownload
            // checks the same two conditions again when tapped.
            if (mVtnVideoData.canPlayVideoYN()) {
                if (mVtnVideoData.canShowDownloadOptionYN()) {
                    btnGroupCount++;
                    downloadButtonVisible = true;
                }
            }
            groupButtonVisible = (groupButtonVisible || downloadButtonVisible);
            mVH.hld_btn_download.setVisibility((downloadButtonVisible)? View.VISIBLE:View.GONE);
            mVH.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerVideoDownload(mCardView, mVtnVideoData, mVtnVideoDetailsWidget);
                    return false;
                }
            }));

            // Progress polling starts only while the download button shows. A reused label keeps
            // at most one pending poll, because the poll method cancels the previous one.
            if(downloadButtonVisible)
                checkAndPollForVideoDownloadProgress(new WeakReference<>(mVH.label_download), String.valueOf(mVtnVideoData.getVideoId()));

            // A local final copy of the holder, so the watchlist listeners keep acting on this
            // card's buttons even after a later render reassigns mVH.
            final VtnVideoDetailL3CardVH finalMCardVH = mVH;
            boolean addToWatchlistButtonVisible = true;

            // While mWatchAdd is true, the add holder stays hidden and remove stays visible on
            // every re-render, whatever isInWatchlistYN reports. Only a tap on remove or a failed
            // add sets it back to false.
            if(mWatchAdd || mVtnVideoData.isInWatchlistYN()) {
                addToWatchlistButtonVisible = false;
            }
            // Example: a signed-in user, a video not in the watchlist and mWatchAdd false give add
            // shown and remove hidden. The sign-in check below can still hide both.
            mVH.hld_btn_watchlist_add.setVisibility((addToWatchlistButtonVisible)? View.VISIBLE:View.GONE);
            mVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The buttons swap before the request is sent, so the result shows at once;
                    // addToWatchList may swap them back on error.
                    finalMCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
                    finalMCardVH.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                    mWatchAdd = true;
                    addToWatchList(mCardView, mVtnVideoData);
                    return false;
                }
            }));

            boolean removeFromWatchListButtonVisible;

            // Remove is shown exactly when add is hidden, so the two buttons never show together.
            removeFromWatchListButtonVisible = !addToWatchlistButtonVisible;
            removeFromWatchListButtonVisible = (addToWatchlistButtonVisible? false: removeFromWatchListButtonVisible);
            mVH.hld_btn_watchlist_remove.setVisibility((removeFromWatchListButtonVisible)? View.VISIBLE:View.GONE);
            mVH.btn_watchlist_remove.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    finalMCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                    finalMCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                    mWatchAdd = false;
                    deleteFromWatchList(mCardView, mVtnVideoData);
                    return false;
                }
            }));


            // Sign-in state wins over the data flag, so a signed-out user never sees either
            // watchlist holder. For a signed-in user the holders keep the visibility set above,
            // and this flag only feeds the button count and the group row.
            boolean watchlistButtonVisible = mVtnVideoData.canShowWatchListButtonYN();
            VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
            if(!mVtnUserProfile.isAuth()) {
                mVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mVH.hld_btn_watchlist_add.setVisibility(View.GONE);
                watchlistButtonVisible=false;
            } else {
                if (watchlistButtonVisible) btnGroupCount++;
            }

            groupButtonVisible = (groupButtonVisible || watchlistButtonVisible);

            boolean shareButtonVisible = false;

            if (mVtnVideoData.canShowShareButtonYN()) {
                btnGroupCount++;
                shareButtonVisible = true;
            }
            groupButtonVisible = (groupButtonVisible || shareButtonVisible);
            mVH.hld_btn_share.setVisibility((mVtnVideoData.canShowShareButtonYN())? View.VISIBLE:View.GONE);
            mVH.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerShareAction(mCardView, mVtnVideoData);
                    return false;
                }
            }));

            // Exactly two group buttons turn on the side spacers. Other counts hide the spacers.
            if(btnGroupCount == 2) {
                // Example: download and share shown, with no trailer and no watchlist, give
                // btnGroupCount 2, so both spacers show; adding a trailer makes 3 and hides them.
                mVH.hld_dummy_left.setVisibility(View.VISIBLE);
                mVH.hld_dummy_right.setVisibility(View.VISIBLE);
            } else {
                mVH.hld_dummy_left.setVisibility(View.GONE);
                mVH.hld_dummy_right.setVisibility(View.GONE);
            }

            // Hidden only when no group button is shown at all, for instance for a signed-out user
            // whose only group option would have been the watchlist.
            mVH.hld_btn_group.setVisibility((groupButtonVisible)? View.VISIBLE:View.GONE);

            // The title row hides when the formatted section label is empty; the description
            // holder below follows its own rule.
            mVH.info_desc_title.setVisibility((!VtnUtils.isEmptyStr(VtnUtils.formatHTML(mVtnVideoData.labels().section_title_for_description)))? View.VISIBLE : View.GONE);
            mVH.info_desc_title.setText(VtnUtils.formatHTML(mVtnVideoData.labels().section_title_for_description));
            final String desc_detail = mVtnVideoData.getDescription();
            mVH.info_desc_info.setText(VtnUtils.formatHTMLRaw(desc_detail));
            // The description shows only when the text is non-empty and the data allows it; the
            // text is set first either way.
            mVH.info_desc_hld.setVisibility( (!VtnUtils.isEmptyStr(desc_detail) && mVtnVideoData.showVideoDescriptionYN() ) ? View.VISIBLE:View.GONE);
            // LinkMovementMethod makes the links inside the HTML-formatted description respond to
            // taps.
            mVH.info_desc_info.setMovementMethod(LinkMovementMethod.getInstance());

            // The flag is cleared before any other check, so it fires at most once per setting. A
            // signed-out user or an already playable video uses it up without any action.
            if(__VTN_SET_ACTION_AUTO_TRIGGER && (__VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis())) {
                __VTN_SET_ACTION_AUTO_TRIGGER = false;
                VtnUserProfile userProfile = new VtnUserProfile(mContext);
                if(userProfile.isAuth()) {
                    if(!mVtnVideoData.canPlayVideoYN()) {
                        // Passes false for the invalidate flag, so this automatic navigation does
                        // not ask the activity to invalidate its state, and passes true for
                        // autoPlay.
                        triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget,false, true);
                    }
                }
            }

            // The trailer holder is always hidden on this card, whatever the trailer flags above
            // say.
            mVH.hld_trailer.setVisibility(View.GONE);

            // These three helpers read mVH, which was just set above, and each one clears its own
            // containers first so re-renders do not stack rows.
            renderClassModuleMultiTitle(mVtnVideoDetailsWidget);
            renderClassModuleTitleAndSubLine(mVtnVideoDetailsWidget);
            renderClassModule(mVtnVideoDetailsWidget);

            // The outer holder hides only when the primary button, the secondary button and the
            // group row are all hidden.
            if(primaryVisible==false
                    && secondaryVisible ==false
                    && groupButtonVisible==false
            ) {
                mVH.hld_group.setVisibility(View.GONE);
            } else {
                mVH.hld_group.setVisibility(View.VISIBLE);
            }

            VtnLog.trace("VIDEO DETAIL CARD L3 RENDER: " + mVtnVideoData.getTitle());
        }
    }

    /**
     * The title and sub line holders both follow the single metaTitle().canShow() flag; their text
     * is set even when they are hidden.
     */
    private void renderClassModuleTitleAndSubLine(final VtnVideoDetailsWidget mVtnVideoDetailsWidget) {
        if( mContext == null) return;
        if(  mVH == null) return;
        if(  mVtnVideoDetailsWidget == null) return;
        VtnAccordionStackWidget mVtnAccordionStackWidget = mVtnVideoDetailsWidget.getVtnAccordionWidgetObj();
        mVH.hld_class_module_title.setVisibility((mVtnAccordionStackWidget.metaTitle().canShow())?View.VISIBLE:View.GONE);
        mVH.hld_class_module_sub_line.setVisibility((mVtnAccordionStackWidget.metaTitle().canShow())?View.VISIBLE:View.GONE);
        mVH.class_module_title.setText(VtnUtils.formatHTML(mVtnAccordionStackWidget.getTitle()));
        mVH.class_module_sub_line.setText(VtnUtils.formatHTML(mVtnAccordionStackWidget.getSubLine().getFormattedText()));
    }

    private void renderClassModuleMultiTitle(final VtnVideoDetailsWidget mVtnVideoDetailsWidget) {
        if( mContext == null) return;
        if(  mVH == null) return;
        if(  mVtnVideoDetailsWidget == null) return;
        // Both grids are cleared before the visibility check, so a widget whose multi title cannot
        // show leaves no rows behind from the previous render.
        mVH.gl_class_module_multi_title_primary.removeAllViews();
        mVH.gl_class_module_multi_title_secondary.removeAllViews();
        VtnAccordionStackWidget mVtnAccordionStackWidget = mVtnVideoDetailsWidget.getVtnAccordionWidgetObj();
        if( !mVtnAccordionStackWidget.metaMultiTitle().canShow()) {
            mVH.hld_class_module_multi_title.setVisibility(View.GONE);
            return;
        }
        mVH.hld_class_module_multi_title.setVisibility(View.VISIBLE);
        List<VtnNodeDataPropertyValue> multiTitleList =  mVtnAccordionStackWidget.getMultiTitle();
        List<VtnNodeDataPropertyValue> multiTitleFirstCol = new ArrayList<>();
        List<VtnNodeDataPropertyValue> multiTitleSecondCol = new ArrayList<>();
        if( multiTitleList != null) {
            View item = null;
            // All but the last item go to the primary grid, the last one to the secondary grid
            int nionePerCol = multiTitleList.size();
            // Split example: 4 items give nionePerCol 3, so items 0 to 2 go to the primary grid
            // and item 3 to the secondary. 2 items split 1 and 1. A single item leaves nionePerCol
            // at 1, so it goes to the primary grid and the secondary stays empty.
            if(multiTitleList.size() == 2) {
                nionePerCol = multiTitleList.size();
                nionePerCol--;
            } else if(multiTitleList.size() > 2) {
                nionePerCol = multiTitleList.size();
                nionePerCol--;
            }
            for (int i = 0; i < multiTitleList.size(); i++ ) {
                if( i < nionePerCol) {
                    // Both branches inflate against the secondary grid only to get layout
                    // parameters; the addView call decides which grid the row joins. A null entry
                    // in the list yields no view and is skipped.
                    item = getClassModuleMultiTitleTextPrimaryView(multiTitleList.get(i), mVH.gl_class_module_multi_title_secondary);
                    if(item != null) mVH.gl_class_module_multi_title_primary.addView(item);
                } else {
                    item = getClassModuleMultiTitleTextPrimaryView(multiTitleList.get(i), mVH.gl_class_module_multi_title_secondary);
                    if(item != null) mVH.gl_class_module_multi_title_secondary.addView(item);
                }
            }
        }
    }


    /**
     * Returns null when no holder is bound or the property is null, and the caller skips nulls.
     */
    private View getClassModuleMultiTitleTextPrimaryView(final VtnNodeDataPropertyValue propertyObj,
                                     ViewGroup parent) {
        if(mVH == null) return null;
        if(propertyObj == null) return null;
        View item = LayoutInflater.from(mContext)
                .inflate( R.layout.vtn_class_module_multi_title_text_primary_item, parent, false);
        ((TextView)item.findViewById(R.id.title)).setText(getMultiTitleLineItemStr(propertyObj));
        return item;
    }

    /**
     * Returns the property's formatted text, or an empty string when the property is null or its
     * text is empty.
     */
    private String getMultiTitleLineItemStr(final VtnNodeDataPropertyValue propertyObj) {
        if( propertyObj == null ) return "";
        String str = "";
        final String title = propertyObj.getFormattedText();
        if( !VtnUtils.isEmptyStr(title) ) str += title;
        return str;
    }
    /**
     * Rebuilds the class-module list. The grid and the holder's accordion list are cleared
     * together, because the expand listener walks that list to collapse rows and must not find
     * rows from an earlier render.
     */
    private void renderClassModule(final VtnVideoDetailsWidget mVtnVideoDetailsWidget) {
        if( mContext == null) return;
        if(  mVH == null) return;
        if(  mVtnVideoDetailsWidget == null) return;
        mVH.class_modules_grid_layout.removeAllViews();
        mVH.clearClassModuleAccordionStackList();
        VtnAccordionStackWidget mVtnAccordionStackWidget = mVtnVideoDetailsWidget.getVtnAccordionWidgetObj();
        List<VtnAccordionCardData> cardDataList = mVtnAccordionStackWidget.getAccordionCard();

        if (cardDataList != null) {
            VtnClassModuleAccordionStackItemVH mClassModuleVH = null;
            for (int i = 0; i < cardDataList.size(); i++) {
                // Null cards yield no holder and are skipped, which keeps the grid and the
                // accordion list in step with each other.
                mClassModuleVH = getAccordionCardDataLineItemView(cardDataList.get(i));
                if (mClassModuleVH != null) {
                    mVH.addClassModuleLineItem(mClassModuleVH);
                    mVH.class_modules_grid_layout.addView(mClassModuleVH.root);
                }
            }
        }
    }


    /**
     * Builds one row: a status icon, a title and a collapsed description, plus two touch targets.
     * One navigates for inactive rows; the other expands or collapses the description.
     */
    private VtnClassModuleAccordionStackItemVH getAccordionCardDataLineItemView(final VtnAccordionCardData mVtnAccordionCardData) {
        if(mVH == null) return null;
        if(mVtnAccordionCardData == null) return null;

        VtnClassModuleAccordionStackItemVH mClassModuleVH = new VtnClassModuleAccordionStackItemVH();
        mClassModuleVH.root = LayoutInflater.from(mContext)
                .inflate( R.layout.vtn_class_module_line_item, mVH.class_modules_grid_layout, false);
        final View root = mClassModuleVH.root.findViewById(R.id.hld_class_module_line_item);
        mClassModuleVH.hld_class_module  = mClassModuleVH.root.findViewById(R.id.hld_class_module );
        TextView title = mClassModuleVH.root.findViewById(R.id.title);
        mClassModuleVH.icon_status_indicator = mClassModuleVH.root.findViewById(R.id.icon_status_indicator);

        final View hld_icon_expand_collapse_view = mClassModuleVH.root.findViewById(R.id.hld_icon_expand_collapse_view);
        mClassModuleVH.icon_expand_collapse_view = mClassModuleVH.root.findViewById(R.id.icon_expand_collapse_view);
        mClassModuleVH.hld_description  = mClassModuleVH.root.findViewById(R.id.hld_description );
        TextView description  = mClassModuleVH.root.findViewById(R.id.description );

        // Every new row starts with its description hidden and a down arrow.
        mClassModuleVH.hld_description.setVisibility(View.GONE);
        mClassModuleVH.icon_expand_collapse_view.setText(R.string.vf2_down_arrow);

        // Unknown icon names fall back to the play circle, the same as "Play". Java's string
        // switch throws NullPointerException on a null name, so the default arm covers only
        // unknown non-null names.
        switch(mVtnAccordionCardData.icon().getIconName()) {
            case "CirclePause":
                mClassModuleVH.icon_status_indicator.setText(R.string.vf2_pause_circle);
                break;
            case "TickMark":
                mClassModuleVH.icon_status_indicator.setText(R.string.vf2_tick);
                break;
            case "Play":
                mClassModuleVH.icon_status_indicator.setText(R.string.vf2_play_circle);
                break;
            default:
                mClassModuleVH.icon_status_indicator.setText(R.string.vf2_play_circle);
                break;
        }

        // Active rows use the brand primary color for the icon, title and arrow; inactive rows use
        // the medium-emphasis color.
        if( mVtnAccordionCardData.isActive()) {
            mClassModuleVH.icon_status_indicator.setTextColor(
                    mContext.getResources().getColor(R.color.vtss_brand_primary));
            title.setTextColor(mContext.getResources().getColor(R.color.vtss_brand_primary));
            mClassModuleVH.icon_expand_collapse_view.setTextColor(
                    mContext.getResources().getColor(R.color.vtss_brand_primary));
        } else {
            mClassModuleVH.icon_status_indicator.setTextColor(
                    mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_medium));
            title.setTextColor(mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_medium));
            mClassModuleVH.icon_expand_collapse_view.setTextColor(
                    mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_medium));
        }

        title.setText(VtnUtils.formatHTML(mVtnAccordionCardData.getTitle()));
        // Newlines are turned into <br> first, so they survive formatHTML as line breaks.
        description.setText(VtnUtils.formatHTML(convertUnixTagIntoHtmlTag(mVtnAccordionCardData.getDescription())));
        mClassModuleVH.hld_class_module.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mClassModuleVH.hld_class_module.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                VtnLog.trace("Clicked class: "+mVtnAccordionCardData.getTitle());
                // Taps on the active row do nothing. Inactive rows pass their primary action and
                // its URL params to fireOnVtnCardClicked.
                if(mClassModuleVH != null && !mVtnAccordionCardData.isActive()) {
                    fireOnVtnCardClicked(mClassModuleVH.root, mVtnAccordionCardData.getActionPrimary(), mVtnAccordionCardData.getActionPrimary().getUrlParams());
                }
                return false;
            }
        }));

        hld_icon_expand_collapse_view.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_icon_expand_collapse_view.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                VtnLog.trace("Expand class: "+mVtnAccordionCardData.getTitle());
                // Collapse every row before toggling this one
                if( mVH != null) {
                    List<VtnClassModuleAccordionStackItemVH> list = mVH.getClassModuleAccordionStackList();
                    if( list != null) {
                        // The visuals of every row are reset here, and the expanded flag of every
                        // other row. This row keeps its flag so the toggle below can still read its
                        // previous state and flip it.
                        for(VtnClassModuleAccordionStackItemVH row : list) {
                            if(row != mClassModuleVH) row.setStateExpanded(false);
                            row.hld_description.setVisibility(View.GONE);
                            row.icon_expand_collapse_view.setText(R.string.vf2_down_arrow);
                            row.hld_class_module.setBackgroundColor(mContext.getResources().getColor(R.color.vtn_full_transparent_bg));
                        }
                    }
                }
                // Example: row A is expanded and tapped again. The loop resets its visuals but
                // keeps its flag true, so this branch collapses it. Tapping collapsed row B
                // instead clears A's flag and expands B, so at most one row stays open.
                if( mClassModuleVH != null ) {
                    if( mClassModuleVH.isExpanded()) {
                        mClassModuleVH.setStateExpanded(false);
                        mClassModuleVH.hld_description.setVisibility(View.GONE);
                        mClassModuleVH.icon_expand_collapse_view.setText(R.string.vf2_down_arrow);
                        mClassModuleVH.hld_class_module.setBackgroundColor(mContext.getResources().getColor(R.color.vtn_full_transparent_bg));
                    } else {
                        mClassModuleVH.setStateExpanded(true);
                        mClassModuleVH.hld_description.setVisibility(View.VISIBLE);
                        mClassModuleVH.icon_expand_collapse_view.setText(R.string.vf2_up_arrow);
                        mClassModuleVH.hld_class_module.setBackgroundColor(mContext.getResources().getColor(R.color.vtss_surface_secondary));
                    }
                }
                return false;
            }
        }));

        return mClassModuleVH;
    }

    /**
     * Returns an empty string when there is no movie name. Otherwise it returns the localized
     * movie label, " : " and the formatted name, formatted again as a whole.
     */
    private String getMovieName(VtnVideoData mVtnVideoData) {

        String movie = "";
        if(!VtnUtils.isEmptyStr(mVtnVideoData.getVideoMovieName())) {
            movie += VtnUtils.formatHTML( mContext.getString(R.string.vstr_movie)+" : " + VtnUtils.formatHTML(mVtnVideoData.getVideoMovieName()) );
        }
        return movie;
    }

    /**
     * Returns the formatted duration, or an empty string when the data has none, which hides the
     * duration row.
     */
    private String getDuration(VtnVideoData mVtnVideoData) {

        String duration = "";
        if(!VtnUtils.isEmptyStr(mVtnVideoData.getVideoDurationFormatted())) {
            duration += VtnUtils.formatHTML( VtnUtils.formatHTML(mVtnVideoData.getVideoDurationFormatted()) );
        }
        return duration;
    }


    /**
     * Text that VtnUtils.isEmptyStr treats as empty becomes "". Otherwise each "\n" becomes
     * "<br>", so "a\nb" turns into "a<br>b".
     */
    private String convertUnixTagIntoHtmlTag(String description) {
        if(!VtnUtils.isEmptyStr(description)) {
            description = description.replace("\n", "<br>");
        } else {
            description = "";
        }
        return description;
    }

    /**
     * Picks one action by precedence: play when allowed, else upgrade, subscription, login, and
     * last the play action's navigation URL. Only the play branch ignores
     * reqVtnInvalidateActivityState; every navigation branch passes it on.
     */
    private void triggerAction(final ViewGroup mCardView, final VtnVideoData mVtnVideoData,
                               final VtnVideoDetailsWidget mVtnVideoDetailsWidget,
                               final boolean reqVtnInvalidateActivityState, final boolean autoPlay) {
        if (mVtnVideoData.canPlayVideoYN()) {
            playVideo(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, autoPlay);
        } else if (mVtnVideoData.canShowUpgradeButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowUpgradeButton().getNavURL(), mVtnVideoData.canShowUpgradeButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, reqVtnInvalidateActivityState);
        } else if (mVtnVideoData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowSubscriptionButton().getNavURL(), mVtnVideoData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, reqVtnInvalidateActivityState);
        } else if (mVtnVideoData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowLoginButton().getNavURL(), mVtnVideoData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, reqVtnInvalidateActivityState);
        } else {
            // Reached when playing is not allowed and no upgrade, subscription or login option
            // applies; navigation then uses the play action's URL.
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canPlayVideo().getNavURL(), mVtnVideoData.canPlayVideo().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, reqVtnInvalidateActivityState);
        }
    }

    /**
     * Does nothing without a rent option. The nav URL's params gain video_id and planid, and those
     * params go to fireOnVtnCardClicked with the rent URL.
     */
    private void triggerSecondaryBtnAction(final ViewGroup mCardView, final VtnVideoData mVtnVideoData,
                                           final VtnVideoDetailsWidget mVtnVideoDetailsWidget, final boolean reqVtnInvalidateActivityState) {
        if (mVtnVideoData.canShowRentButtonYN()) {
            Map<String, String> urlParams;
            urlParams = mVtnVideoData.canShowRentButton().getNavURL().getUrlParams();
            urlParams.put("video_id", String.valueOf(mVtnVideoData.getVideoId()));
            urlParams.put("planid", String.valueOf(mVtnVideoData.getVideoPlanId()));
            VtnLog.trace("video_id: " + String.valueOf(mVtnVideoData.getVideoId()));
            VtnLog.trace("planid: " + String.valueOf(mVtnVideoData.getVideoPlanId()));
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowRentButton().getNavURL(), urlParams);
            reqVtnInvalidateActivityState(mVtnVideoData, reqVtnInvalidateActivityState);
        }
    }

    /**
     * Acts only when the flag is true and the context is a VtnBaseAppCompatActivity. It then asks
     * the activity to invalidate its state and, for a signed-out user, calls reqAutoActionTrigger.
     */
    private void reqVtnInvalidateActivityState(final VtnVideoData mVtnVideoData, boolean reqVtnInvalidateActivityState) {
        if( mContext != null && reqVtnInvalidateActivityState) {
            if (mContext instanceof VtnBaseAppCompatActivity) {
                ((VtnBaseAppCompatActivity) mContext).reqVtnInvalidateActivityState();
                VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
                if(!mVtnUserProfile.isAuth()) {
                    reqAutoActionTrigger(mVtnVideoData, reqVtnInvalidateActivityState);
                }
            }
        }
    }

    private void reqAutoActionTrigger(final VtnVideoData mVtnVideoData, boolean reqVtnInvalidateActivityState) {
    }

    /**
     * Implemented by subclasses. It receives the view that was tapped, the action object (a nav
     * URL or an accordion card's primary action) and the URL params to navigate with.
     */
    protected abstract void fireOnVtnCardClicked(final View mCardView, final Object actionObj, Map<String, String> urlParams);

    /**
     * Starts the player only from an Activity context, passing the widget's up-next data and the
     * autoPlay flag; from any other context it only logs.
     */
    private void playVideo(final ViewGroup mCardView,
                           final VtnVideoData mVtnVideoData,
                           final VtnVideoDetailsWidget mVtnVideoDetailsWidget,
                           final boolean autoPlay) {

        if( mContext == null) return;
        if( mVtnVideoData == null) return;
        if( mContext instanceof Activity ) {
            Activity mActivity = (Activity) mContext;
            mActivity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(mActivity,
                    mVtnVideoData,
                    mVtnVideoDetailsWidget.getVtnUpNextData(),
                    autoPlay));
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }
        return;
    }

    /**
     * Runs its checks in order: already downloading or downloaded, network, the offline count
     * limit, then storage. Each failing check shows a toast or dialog and returns; only when all
     * pass does the bitrate dialog appear.
     */
    private void triggerVideoDownload(final ViewGroup mCardView,
                                      final VtnVideoData mVtnVideoData,
                                      final VtnVideoDetailsWidget mVtnVideoDetailsWidget) {
        if (! mVtnVideoData.canPlayVideoYN()) return;
        if (! mVtnVideoData.canShowDownloadOptionYN() ) return;

        boolean isDownloadInProgress = false;
        long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnVideoData.getVideoId()));
        VtnNodeOfflineVideo mOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnVideoData.getVideoId()));
        // A download counts as in progress only when an offline record exists. HLS records always
        // count, after a retry is requested; other types count only with a positive download id
        // that VtnDownloadUtils reports as active.
        if (mOfflineVideo != null) {
            if (mOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnVideoData.getVideoId()));
                isDownloadInProgress = true;
            } else if (downloadId > 0) {
                if (VtnDownloadUtils.isActiveDownloadId(mContext, downloadId)) {
                    isDownloadInProgress = true;
                }
            }
        }

        if (isDownloadInProgress) {
            // mOfflineVideo is non-null here, because the in-progress flag is only set inside the
            // non-null branch. A record with status "COMPLETED" reads as already downloaded; any
            // other status reads as in progress.
            final String txt = (("COMPLETED".equals(mOfflineVideo.getStatus()))
                    ? "Already downloaded" : "Download in progress");
            Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
            // In both cases the offline video list opens after the toast.
            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // At least 256 MB, plus 10% headroom
        final long _MIN_SPACE_NEEDED_FOR_DOWNLOAD = (long) ((Math.max(
                2.6843546E08F, mVtnVideoData.getVideoSizeBytes()
        )) * 1.1f);
        // Example: a 300,000,000-byte video needs about 330,000,000 bytes, while a
        // 100,000,000-byte video falls under the floor and needs the floor times 1.1. This need is
        // compared with usable storage only after the limit check below.
        final long _usableMemory = VtnDownloadUtils.getAvailableStorageBytes(mContext);

        VtnLog.trace("Memory check: " + _usableMemory + ", " + _MIN_SPACE_NEEDED_FOR_DOWNLOAD);

        boolean sz_limit_exceed = false;
        int offlineVideoCount = VtnDownloadUtils.getOfflineVideoList(mContext).size();
        int allowed_download_limit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);
        // The count limit applies only to videos not already stored offline. With a limit of 5 and
        // 5 stored videos, a new video opens the limit dialog, while a stored one skips the check.
        if (mOfflineVideo == null) {
            sz_limit_exceed = (offlineVideoCount >= allowed_download_limit);
        }

        if (sz_limit_exceed) {
            VtnDownloadUtils.promptDialog(mContext,
                    "Download limit exceeds",
                    "Allowed offline videos limit exceeded. Want to remove old downloads?",
                    new Runnable() {
                        @Override
                        public void run() {
                            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                        }
                    },
                    "YES",
                    "NO"
            );
            return;
        }

        if (_MIN_SPACE_NEEDED_FOR_DOWNLOAD > _usableMemory) {
            // When videos are stored, the dialog offers the offline list to free space; when none
            // are, it offers the system internal-storage settings instead.
            if (VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
                VtnDownloadUtils.promptDialog(mContext,
                        "Low memory",
                        "Storage space not available for download."
                                +
                                " Want to remove old downloads?",
                        new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                            }
                        },
                        "YES",
                        "NO"
                );
            } else {
                VtnDownloadUtils.promptDialog(mContext,
                        "Low memory",
                        "Storage space not available for download.",
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent internalStorageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                try {
                                    // A device without that settings screen throws
                                    // ActivityNotFoundException, which is caught, so the dialog
                                    // callback simply ends.
                                    mContext.startActivity(internalStorageIntent);
                                } catch (ActivityNotFoundException anf) {

                                }
                            }
                        }
                );
            }
            return;
        }

        // After a bitrate is picked, the download starts with the video meta data URL and the
        // video id, and the history ping follows.
        VtnDownloadUtils.getBitrateDialog(mContext,
                mVtnVideoData.getVideoResolutions(),
                new VtnDownloadUtils.VtnBitrateSelector() {
                    @Override
                    public void onBitrateSelected(final String bitrate) {
                        VtnLog.trace("Selected bitrate: " + bitrate);
                        VtnDownloadUtils.triggerVideoDownload(
                                mContext,
                                mVtnVideoData.canShowVideoMeta().getDataURL(),
                                String.valueOf(mVtnVideoData.getVideoId()),
                                bitrate
                        );
                        // Sent after the download is triggered, with status "started". Its
                        // callbacks are empty, so a failed ping has no effect on the card.
                        pingAddDownloadHistory(mVtnVideoData);
                    }
                },
                true
        );
    }

    /**
     * Does nothing for null data; otherwise the request goes to the add-download-history data URL.
     */
    private void pingAddDownloadHistory(final VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) return;
        new VtnApiAddDownloadHistory(mContext) {

            @Override
            protected void onError() {}

            @Override
            protected void onResult(JSONObject json) {}

        }.setVideoId(String.valueOf(mVtnVideoData.getVideoId()))
                .setStatus("started")
                .fetch(mVtnVideoData.canAddDownloadHistory().getDataURL());
    }

    /**
     * The guards return silently, but by then the caller has already swapped the buttons and set
     * mWatchAdd. The local watchlist id is recorded before the request; onError withdraws it and
     * swaps the buttons back.
     */
    private void addToWatchList(final ViewGroup mCardView,
                                final VtnVideoData mVtnVideoData) {

        // A guard return skips both the local record and the request.
        if (mVtnVideoData == null) return;
        if (!mVtnVideoData.addToWatchlistButtonYN()) return;
        if (VtnUtils.isEmptyStr(mVtnVideoData.addToWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        new VtnApiAddToWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject json) {
                // A null body leaves the swapped buttons and mWatchAdd as they are, with no toast
                // and no refresh.
                if (json == null) {
                    // NO DATA FROM SERVER, NOTHING TO INVALIDATE
                    return;
                }
                // The payload sits under the "response" key. Only a success response shows the
                // server message, invalidates the home page state and refreshes the stored
                // watchlist.
                final VtnPageData mApiResponseModel = new VtnPageData(json.optJSONObject("response"));
                if (mApiResponseModel.isSuccessResponse()) {
                    // INVALIDATE ACTIVITY PAGE ON A SUCCESS RESPONSE
                    Toast.makeText(mContext, mApiResponseModel.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
                // NOT REQ INVALIDATE ACTIVITY PAGE, AS ERROR
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());
                mWatchAdd = false;
                // Reads the holder from the tag when the callback runs, so the revert lands on
                // whatever holder the card view carries when the request fails.
                if (mCardView.getTag() instanceof VtnVideoDetailL3CardVH) {
                    ((VtnVideoDetailL3CardVH) mCardView.getTag()).hld_btn_watchlist_remove.setVisibility(View.GONE);
                    ((VtnVideoDetailL3CardVH) mCardView.getTag()).hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                }
            }

        }
                .setVideoId(String.valueOf(mVtnVideoData.getVideoId()))
                .fetch(mVtnVideoData.addToWatchlistButton().getDataURL());
    }

    /**
     * Records the id as removed locally before the request. Unlike add, an error changes nothing
     * here, so the buttons and mWatchAdd stay as the remove tap left them.
     */
    private void deleteFromWatchList(final ViewGroup mCardView,
                                     final VtnVideoData mVtnVideoData) {

        if (mVtnVideoData == null) return;
        if (!mVtnVideoData.deleteFromWatchlistButtonYN()) return;
        if (VtnUtils.isEmptyStr(mVtnVideoData.deleteFromWatchlistButton().getDataURL()))
            return;
        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(final JSONObject json) {
                if (json == null) {
                    // NO DATA FROM SERVER, NOTHING TO INVALIDATE
                    return;
                }
                // Handled like the add response: only a success response under "response" leads to
                // the toast, home page invalidation and watchlist refresh.
                final VtnPageData mApiResponseModel = new VtnPageData(json.optJSONObject("response"));
                if (mApiResponseModel.isSuccessResponse()) {
                    // INVALIDATE ACTIVITY PAGE ON A SUCCESS RESPONSE
                    Toast.makeText(mContext, mApiResponseModel.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
                // NOT REQ INVALIDATE ACTIVITY PAGE, AS ERROR
            }

        }
                .setVideoId(String.valueOf(mVtnVideoData.getVideoId()))
                .fetch(mVtnVideoData.deleteFromWatchlistButton().getDataURL());

    }

    /**
     * Invalidates the home page activity state through VtnActivityManager, whatever activity the
     * stored context is.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Shares the general social share action as plain text through ACTION_SEND.
     */
    private void triggerShareAction(final ViewGroup mCardView,
                                    final VtnVideoData mVtnVideoData) {

        if (mVtnVideoData == null) return;
        final VtnNodeShareAction mVtnShareAction = mVtnVideoData.getSocialShareButtons().getGeneral();

        String shareBody = "";
        shareBody += mVtnShareAction.getMessage();
        // The space is added only when the message part is non-empty. Message "Watch this" and
        // link "L" give "Watch this L"; an empty message gives just "L".
        if (!"".equals(shareBody)) shareBody += " ";
        shareBody += mVtnShareAction.getLink();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.setType("text/plain");
        // Starts the send intent directly on the stored context, without a chooser.
        mContext.startActivity(intent);
    }

    /**
     * Updates the download label, then posts itself on the label to run again after 5000 ms. The
     * chain stops only when the weak reference no longer yields the label or an exception skips
     * the repost.
     */
    private void checkAndPollForVideoDownloadProgress(final WeakReference<TextView> mDownloadLabelRef,
                                                      final String videoId) {

        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);

        if (mDownloadLabelRef == null) return;
        final TextView mDownloadLabel = mDownloadLabelRef.get();
        String txtDownload = mContext.getString(R.string.vstr_download);

        VtnNodeOfflineVideo mOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);
        if (mOfflineVideo != null) {
            String status = mOfflineVideo.getStatus();
            // A stored record that is neither successful nor failed and is below 100 shows its
            // percent, for example "42%". A successful, failed or missing record, or one at 100,
            // shows the plain download label.
            if (!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(status)) {
                int progressPercent = mOfflineVideo.getDownloadPercent();
                if (!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(status) && progressPercent < 100) {
                    txtDownload = String.valueOf(progressPercent) + "%";
                }
            }
        }

        if (mDownloadLabel != null) {
            try {
                mDownloadLabel.setText(VtnUtils.formatHTML(txtDownload));
                Runnable poll = new Runnable() {
                    @Override
                    public void run() {
                        checkAndPollForVideoDownloadProgress(mDownloadLabelRef, videoId);
                    }
                };
                // The previous poll is kept as a tag keyed by the label's own id. Removing it
                // first keeps a single pending poll per label, even when renders call this again.
                Object previousPoll = mDownloadLabel.getTag(R.id.label_download);
                if(previousPoll instanceof Runnable) mDownloadLabel.removeCallbacks((Runnable) previousPoll);
                mDownloadLabel.setTag(R.id.label_download, poll);
                // The delay between polls is 5000 ms, measured from each run.
                mDownloadLabel.postDelayed(poll, 5000);
            } catch (IllegalStateException ise) {

            }
        }
    }
}
