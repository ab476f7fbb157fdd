/*
 * Fills a detail card from a hybrid detail widget and wires every button on it. Each render reuses
 * or builds a holder of view lookups kept in the view's tag. It then sets visibility, text, size
 * and alignment for each section from the widget's meta flags, and redraws the badge, content-tag,
 * info-by-section and person sections. Touch handlers navigate through fireOnVtnCardClicked, start
 * the trailer or full-screen player (picture-in-picture or regular), call the watchlist add and
 * delete APIs, run the download checks, or share. The holder field, the watchlist flag and the
 * show-more flag live on the renderer, so helpers and listeners read whatever the last render left
 * there.
 */
package com.jalnelin.theme.app.venus.model.hybrid.detail.l2.base;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.app.view.VtnJalnelinFontIconV2;
import com.jalnelin.base.v2.api.download.VtnApiAddDownloadHistory;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeBadges;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeContentTag;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeInfoBySection;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.details.property.VtnHybridDetailsProperty;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPiPPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the card view through getCardView, and renderCardView fills it. One renderer
 * instance keeps watchlist, expand and polling state across all the views it renders.
 */
public abstract class VtnHybridDetailCardL2BaseRender extends VtnBaseCardRender {
    /**
     * Number of info-by-section rows drawn by the last renderInfoBySections call. It is 1 when
     * collapsed with the know-more flag on, and otherwise the full list size.
     */
    private int mSize;
    /**
     * Set true by an add tap, and false by a remove tap or a failed add. While true, the next
     * render keeps the add button hidden even if the widget does not yet report the video as in
     * the watchlist.
     */
    private boolean mWatchAdd;
    /**
     * True means collapsed: only the first section row is drawn (when the know-more resource flag
     * is on) and the show-more toggle is the visible one. It starts true, so the first render is
     * collapsed, and the state carries over to later renders.
     */
    private boolean mCanShowLess = true;
    /**
     * Holds the pending download-poll callback. Each poll removes the previous one from the label
     * before posting a new one, so this field tracks the most recently queued poll.
     */
    private Runnable mDownloadPollRunnable;

    /**
     * Holder of the most recently rendered view. Listeners created in renderCardView and the API
     * callbacks read this field when they run, so they act on whichever holder was rendered last,
     * not necessarily the one they were attached to.
     */
    VtnHybridDetailCardL2BaseVH mCardVH;

    /**
     * Created only when a new holder is built, then reused with its gravity changed on each
     * render. It sizes and aligns the button group.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;
    /**
     * Replaced for each info-by-section line item, so each row's button holder gets its own params
     * object and gravity.
     */
    private LinearLayout.LayoutParams mInfoBySectionLineItemLinearLayoutParams;
    /**
     * Created with the holder. Its gravity is set each render to left-aligned for a crowded
     * four-button row, or to the configured button-group alignment.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Rebuilt on every renderBadges call so the badge holder gets fresh params carrying the
     * configured alignment.
     */
    private LinearLayout.LayoutParams mBadgesLinearLayoutParams;

    /**
     * Hands the context to the base renderer. The rest of this class reads it as mContext for
     * resources, Glide, toasts and starting activities.
     */
    public VtnHybridDetailCardL2BaseRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View mCardView, Object data) {
        // A null data object also fails the instanceof test, so null and other types leave the
        // view untouched.
        if((data instanceof VtnHybridDetailWidget)==false) {
            return;
        }

        VtnHybridDetailWidget mVtnHybridDetailWidget = (VtnHybridDetailWidget)data;

        // A view whose tag is not a holder gets a new holder, which replaces the tag further down.
        if( mCardView.getTag() instanceof VtnHybridDetailCardL2BaseVH) {
            mCardVH = ((VtnHybridDetailCardL2BaseVH) mCardView.getTag());
        } else {
            mCardVH = null;
        }

        // The lookups and layout-param objects are built only once per fresh view. A view that
        // already carries a holder skips all of this, and the params fields keep the objects from
        // the most recent build.
        if(mCardVH == null) {
            mCardVH = new VtnHybridDetailCardL2BaseVH();

            // Wrap-content both ways, with a layout weight of 17 (the float argument of
            // LinearLayout params).
            mLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                17f
            );

            // Fills the frame width, wraps its height and starts centered. Gravity may change
            // later in this method.
            mFrameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            );

            mCardVH.hld_frame_thumbnail = mCardView.findViewById(R.id.hld_frame_thumbnail);
            mCardVH.image = (ImageView) mCardView.findViewById(R.id.image);

            mCardVH.hld_title = mCardView.findViewById(R.id.hld_title);
            mCardVH.title     = (TextView) mCardView.findViewById(R.id.title);

            mCardVH.hld_over_line = mCardView.findViewById(R.id.hld_over_line);
            mCardVH.over_line     = (TextView) mCardView.findViewById(R.id.over_line);

            mCardVH.hld_badges = mCardView.findViewById(R.id.hld_badges);
            mCardVH.badges     = (TextView) mCardView.findViewById(R.id.badges);

            mCardVH.hld_desc_title = mCardView.findViewById(R.id.hld_desc_title);
            mCardVH.desc_title     = (TextView) mCardView.findViewById(R.id.desc_title);

            mCardVH.hld_description = mCardView.findViewById(R.id.hld_description);
            mCardVH.description     = (TextView) mCardView.findViewById(R.id.description);

            mCardVH.hld_content_tag        = mCardView.findViewById(R.id.hld_content_tag);
            mCardVH.content_tag_grid_layout = (GridLayout) mCardView.findViewById(R.id.content_tag_grid_layout);

            mCardVH.hld_btn_action_primary = mCardView.findViewById(R.id.hld_btn_action_primary);
            mCardVH.btn_action_primary = (TextView) mCardView.findViewById(R.id.btn_action_primary);

            mCardVH.hld_btn_action_secondary = mCardView.findViewById(R.id.hld_btn_action_secondary);
            mCardVH.btn_action_secondary = (TextView) mCardView.findViewById(R.id.btn_action_secondary);

            mCardVH.hld_btn_action_divider = mCardView.findViewById(R.id.hld_btn_action_divider);

            mCardVH.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
            mCardVH.btn_play_trailer     = mCardView.findViewById(R.id.btn_play_trailer);
            mCardVH.trailer_label        = (TextView) mCardView.findViewById(R.id.trailer_label);

            mCardVH.hld_action_primary   = mCardView.findViewById(R.id.hld_action_primary);

            mCardVH.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
            mCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardVH.watchlist_add_label = (TextView) mCardView.findViewById(R.id.watchlist_add_label);

            mCardVH.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
            mCardVH.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);
            mCardVH.watchlist_remove_label = (TextView) mCardView.findViewById(R.id.watchlist_remove_label);


            mCardVH.hld_btn_action_trailer = mCardView.findViewById(R.id.hld_btn_action_trailer);
            mCardVH.btn_action_trailer     = mCardView.findViewById(R.id.btn_action_trailer);
            mCardVH.label_action_trailer   = (TextView) mCardView.findViewById(R.id.label_action_trailer);

            mCardVH.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            mCardVH.btn_download     = mCardView.findViewById(R.id.btn_download);
            mCardVH.label_download   = (TextView) mCardView.findViewById(R.id.label_download);

            mCardVH.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);
            mCardVH.btn_share = mCardView.findViewById(R.id.btn_share);
            mCardVH.label_share = (TextView) mCardView.findViewById(R.id.label_share);

            mCardVH.hld_btn_group      = mCardView.findViewById(R.id.hld_btn_group);
            mCardVH.hld_btn_group_view = mCardView.findViewById(R.id.hld_btn_group_view);

            mCardVH.hld_info_by_section = mCardView.findViewById(R.id.hld_info_by_section);
            mCardVH.info_by_section_grid_layout = (GridLayout) mCardView.findViewById(R.id.info_by_section_grid_layout);

            mCardVH.top_person_by_section_title    = (TextView) mCardView.findViewById(R.id.top_person_by_section_title   );
            mCardVH.bottom_person_by_section_title = (TextView) mCardView.findViewById(R.id.bottom_person_by_section_title);

            mCardVH.hld_person_by_section_on_top = mCardView.findViewById(R.id.hld_person_by_section_on_top);
            mCardVH.hld_person_by_section_on_bottom = mCardView.findViewById(R.id.hld_person_by_section_on_bottom);

            mCardVH.person_image_top = (ImageView) mCardView.findViewById(R.id.person_image_top);
            mCardVH.person_title_top = (TextView) mCardView.findViewById(R.id.person_title_top);
            mCardVH.hld_action_person_by_section_top = mCardView.findViewById(R.id.hld_action_person_by_section_top);
            mCardVH.person_top_card_action           = (Button) mCardView.findViewById(R.id.person_top_card_action);

            mCardVH.person_image_bottom              = (ImageView) mCardView.findViewById(R.id.person_image_bottom);
            mCardVH.person_title_bottom              = (TextView) mCardView.findViewById(R.id.person_title_bottom);
            mCardVH.hld_action_person_by_section_bottom            = mCardView.findViewById(R.id.hld_action_person_by_section_bottom);
            mCardVH.person_bottom_card_action        = (Button) mCardView.findViewById(R.id.person_bottom_card_action);

            mCardVH.hld_action_show_more_less = mCardView.findViewById(R.id.hld_action_show_more_less);

            mCardVH.action_show_more = mCardView.findViewById(R.id.action_show_more);
            mCardVH.label_action_show_more = (TextView) mCardView.findViewById(R.id.label_action_show_more);

            mCardVH.action_show_less = mCardView.findViewById(R.id.action_show_less);
            mCardVH.label_action_show_less = (TextView) mCardView.findViewById(R.id.label_action_show_less);


            mCardVH.hld_action_play = mCardView.findViewById(R.id.hld_action_play);
            mCardVH.action_play     = mCardView.findViewById(R.id.action_play);

            mCardVH.icon_watchlist_add = (VtnJalnelinFontIconV2) mCardView.findViewById(R.id.icon_watchlist_add);
            mCardVH.icon_watchlist_remove = (VtnJalnelinFontIconV2) mCardView.findViewById(R.id.icon_watchlist_remove);

            mCardVH.hld_full_screen_btn_group = mCardView.findViewById(R.id.hld_full_screen_btn_group);

            mCardVH.hld_btn_full_screen_action_primary = mCardView.findViewById(R.id.hld_btn_full_screen_action_primary);
            mCardVH.btn_full_screen_action_primary = (Button) mCardView.findViewById(R.id.btn_full_screen_action_primary);
            mCardVH.hld_divider_full_screen_action = mCardView.findViewById(R.id.hld_divider_full_screen_action);
            mCardVH.hld_btn_full_screen_action_secondary = mCardView.findViewById(R.id.hld_btn_full_screen_action_secondary);
            mCardVH.btn_full_screen_action_secondary = (Button) mCardView.findViewById(R.id.btn_full_screen_action_secondary);

            // Caching the holder in the tag lets the next render of the same view skip every
            // findViewById above.
            mCardView.setTag(mCardVH);
        }

        // The params are reapplied on every render, before their gravity is recomputed in the try
        // block further down.
        mCardVH.hld_btn_group.setLayoutParams(mLinearLayoutParams);
        mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);

        // The overline holder follows the meta flag. Text, size and gravity are still set when it
        // is hidden, so showing it later needs no other change.
        mCardVH.hld_over_line.setVisibility(mVtnHybridDetailWidget.metaOverLine().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.over_line.setText(mVtnHybridDetailWidget.getOverLine());
        mCardVH.over_line.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_OverLine_TextSize(mVtnHybridDetailWidget));
        mCardVH.over_line.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_OverLineAlignment(mVtnHybridDetailWidget));

        // getTitleVisibility and getTitleStr both prefer the heading over the title when the
        // widget has one, so the flag and the text always come from the same field.
        mCardVH.hld_title.setVisibility(getTitleVisibility(mVtnHybridDetailWidget));
        mCardVH.title.setText(getTitleStr(mVtnHybridDetailWidget));
        mCardVH.title.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Title_TextSize(mVtnHybridDetailWidget));
        mCardVH.title.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_TitleAlignment(mVtnHybridDetailWidget));

        mCardVH.hld_badges.setVisibility(mVtnHybridDetailWidget.metaBadges().canShow() ?View.VISIBLE:View.GONE);
        renderBadges(mVtnHybridDetailWidget);

        // The description heading is hidden only when its label is empty. It reuses the
        // description's size and alignment.
        mCardVH.hld_desc_title.setVisibility(VtnUtils.isEmptyStr(mVtnHybridDetailWidget.labels().section_title_for_description)?View.GONE:View.VISIBLE);
        mCardVH.desc_title.setText(mVtnHybridDetailWidget.labels().section_title_for_description);
        mCardVH.desc_title.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Description_TextSize(mVtnHybridDetailWidget));
        mCardVH.desc_title.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_descriptionAlignment(mVtnHybridDetailWidget));

        mCardVH.hld_description.setVisibility(mVtnHybridDetailWidget.metaDescription().canShow() ?View.VISIBLE:View.GONE);
        // formatHTMLRaw renders the description's markup. LinkMovementMethod makes links inside it
        // respond to taps.
        mCardVH.description.setText(VtnUtils.formatHTMLRaw(mVtnHybridDetailWidget.getDescription()));
        mCardVH.description.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Description_TextSize(mVtnHybridDetailWidget));
        mCardVH.description.setMovementMethod(LinkMovementMethod.getInstance());
        mCardVH.description.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_descriptionAlignment(mVtnHybridDetailWidget));

        mCardVH.hld_content_tag.setVisibility(mVtnHybridDetailWidget.metaContentTags().canShow() ?View.VISIBLE:View.GONE);
        renderContentTags(mVtnHybridDetailWidget);

        // The 16:9 poster and placeholder are the default. Boolean.TRUE.equals treats a null ratio
        // flag as false, so only an explicit true picks the 3:4 poster and its placeholder.
        int defaultImage = R.drawable.vtn_card_default_16x9;
        String posterURL;

        if(Boolean.TRUE.equals(mVtnHybridDetailWidget.isCardRatio3x4())) {
            posterURL    = mVtnHybridDetailWidget.getPosterURL_r3x4();
            defaultImage = R.drawable.vtn_card_default_3x4;
        } else {
            posterURL    = mVtnHybridDetailWidget.getPosterURL_r16x9();
        }

        mCardVH.hld_frame_thumbnail.setVisibility(mVtnHybridDetailWidget.metaThumbnail().canShow()?View.VISIBLE:View.GONE);

        // Glide shows the placeholder until the poster loads, then applies the crop and
        // rounded-corner options from getImageRequestOptions.
        Glide.with(mContext)
        .load(posterURL)
        .placeholder(defaultImage)
        .apply((BaseRequestOptions<?>) getImageRequestOptions())
        .into(mCardVH.image);

        mCardVH.hld_btn_action_primary.setVisibility(mVtnHybridDetailWidget.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonPrimary().getLabel()));
        // The dummy click listener keeps the view clickable. The real action runs in the touch
        // listener wrapped by getTouchUpListener. Returning false leaves each touch event
        // unconsumed, so normal click handling still runs.
        mCardVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.btn_action_primary.setOnTouchListener(
        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // triggerAction does nothing when the primary button has no nav URL.
                triggerAction(mCardView, mVtnHybridDetailWidget.getPrimaryActionButton().getNavURL());
                return false;
            }
        }));

        mCardVH.hld_btn_action_secondary.setVisibility(mVtnHybridDetailWidget.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.btn_action_secondary.setText(
        VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonSecondary().getLabel()));

        mCardVH.btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_action_secondary.setOnTouchListener(
        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerAction(mCardView, mVtnHybridDetailWidget.getSecondaryActionButton().getNavURL());
                return false;
            }
        }));

        // The divider is shown only when both the primary and the secondary action buttons are
        // shown.
        boolean showDivider = false;

        if (mVtnHybridDetailWidget.metaActionButtonPrimary().canShow() && mVtnHybridDetailWidget.metaActionButtonSecondary().canShow()) {
            showDivider = true;
        }

        mCardVH.hld_btn_action_divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        mCardVH.hld_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.hld_action_primary.setOnTouchListener(
        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnHybridDetailWidget == null) return false;
                // Navigates with the widget's primary action and that action's own URL parameters.
                fireOnVtnCardClicked(mCardView, mVtnHybridDetailWidget.getPrimaryAction(), mVtnHybridDetailWidget.getPrimaryAction().getUrlParams());
                return false;
            }
        }));


        mCardVH.hld_btn_play_trailer.setVisibility(
        mVtnHybridDetailWidget.metaTrailerPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.trailer_label.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getTrailerPrimary().getLabel()));
        mCardVH.btn_play_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_play_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starting the player needs an Activity context. With any other context the tap is
                // only logged.
                if(mContext instanceof  Activity) {
                    Activity activity = (Activity)mContext;

                    // The picture-in-picture setting picks the player class. Trailers pass no
                    // up-next data, no widget and false for resume.
                    if( VtnPipModeUtils.isPipModeEnabled(mContext)) {
                        Intent intent = BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getTrailerPrimary(),
                            null, null, false);

                        activity.startActivity(intent);
                    } else {
                        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getTrailerPrimary(),
                            null, null, false);

                        activity.startActivity(intent);
                    }
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));


        // These three counters are built up over the trailer, download, watchlist and share
        // buttons. btnCount reaches at most 4, and labelCount sums the label lengths of the shown
        // buttons. Both feed the row-alignment rule further down.
        boolean canShow = false;
        int btnCount = 0;
        int labelCount = 0;

        // The trailer button counts its own label length. For example, a label "Trailer" adds 7.
        if(mVtnHybridDetailWidget.metaActionTrailerPrimary().canShow()) {
            canShow = mVtnHybridDetailWidget.metaActionTrailerPrimary().canShow();
            btnCount++;
            labelCount += mVtnHybridDetailWidget.getActionTrailerPrimary().getLabel().length();
        }

        mCardVH.hld_btn_action_trailer.setVisibility(canShow ? View.VISIBLE : View.GONE);
        // The label is set even when the button is hidden, so it is already correct if the flag
        // changes.
        mCardVH.label_action_trailer.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionTrailerPrimary().getLabel()));
        mCardVH.btn_action_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_action_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mContext instanceof  Activity) {
                    Activity activity = (Activity)mContext;

                    if( VtnPipModeUtils.isPipModeEnabled(mContext)) {
                        Intent intent = BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionTrailerPrimary(),
                            null, null, false);

                        activity.startActivity(intent);
                    } else {
                        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionTrailerPrimary(),
                            null, null, false);

                        activity.startActivity(intent);
                    }
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }

                return false;
            }
        }));

        // Download needs both a playable video and the download option enabled.
        boolean downloadCanShow = (mVtnHybridDetailWidget.canPlayVideoYN() && mVtnHybridDetailWidget.canShowDownloadOptionYN());

        if(downloadCanShow) {
            btnCount++;
            // The download label comes from a string resource, so its length is what counts toward
            // the row total.
            labelCount += mContext.getResources().getString(R.string.vstr_download).length();
        }

        // Folding the flags into canShow makes the button group visible when any one of its
        // buttons is visible.
        canShow = canShow || downloadCanShow;

        mCardVH.hld_btn_download.setVisibility(downloadCanShow?View.VISIBLE:View.GONE);
        mCardVH.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerVideoDownload(mCardView, mVtnHybridDetailWidget);
                return false;
            }
        }));

        // Polling runs only when the download button is visible. The label is passed through a
        // weak reference.
        if(downloadCanShow==true) {
            checkAndPollForVideoDownloadProgress(new WeakReference<TextView>(mCardVH.label_download), String.valueOf(mVtnHybridDetailWidget.getVideoId()));
        }


        // The add button stays visible unless the widget reports the video as already in the
        // watchlist or an add was tapped in this renderer. For example, with mWatchAdd false and
        // isInWatchlistYN() true, add is hidden and remove is shown. After an add tap, mWatchAdd
        // is true and add stays hidden on the next render.
        boolean watchAddCanShow = !(mWatchAdd || mVtnHybridDetailWidget.isInWatchlistYN());

        // Only the icon name "Heart" swaps both icons to the heart glyph and colors the remove
        // icon with the brand color. Any other name leaves the icons as the layout defines them.
        if(mVtnHybridDetailWidget.watchlist().add().icon().getIconName().equals("Heart")) {
            mCardVH.icon_watchlist_add.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);
            mCardVH.icon_watchlist_remove.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);

            mCardVH.icon_watchlist_remove.setTextColor(mContext.getResources().getColor(com.jalnelin.render.lib.hybrid.R.color.vtss_brand_primary));
        }

        mCardVH.watchlist_add_label.setText(
        VtnUtils.formatHTML(mVtnHybridDetailWidget.addToWatchlistButton().getLabel()));
        mCardVH.hld_btn_watchlist_add.setVisibility(watchAddCanShow?View.VISIBLE:View.GONE);
        mCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The buttons swap before the request is sent. addToWatchList's onError swaps them
                // back if the request fails.
                mCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                mWatchAdd = true;

                addToWatchList(mVtnHybridDetailWidget);
                return false;
            }
        }));

        // Remove is shown exactly when add is hidden. So at most one of the two buttons is
        // visible after this point.
        boolean watchRemoveCanShow = (watchAddCanShow == false);

        mCardVH.watchlist_remove_label.setText(
        VtnUtils.formatHTML(mVtnHybridDetailWidget.deleteFromWatchlistButton().getLabel()));
        mCardVH.hld_btn_watchlist_remove.setVisibility(watchRemoveCanShow?View.VISIBLE:View.GONE);
        mCardVH.btn_watchlist_remove.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The swap back to add happens at once. mWatchAdd false lets the next render show
                // add again unless the widget still reports the video as in the watchlist.
                mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                mWatchAdd = false;

                deleteFromWatchList(mVtnHybridDetailWidget);
                return false;
            }
        }));

        // When the widget carries an explicit watchlist meta flag, that flag overrides
        // canShowWatchListButtonYN.
        boolean ashowWatchListButtonYN = mVtnHybridDetailWidget.canShowWatchListButtonYN();
        if(mVtnHybridDetailWidget.hasMetaCanShowWatchList()) {
            ashowWatchListButtonYN = mVtnHybridDetailWidget.watchListYN().canShow();
        }

        // A user who is not signed in never sees either watchlist button, whatever the widget
        // flags say.
        if(ashowWatchListButtonYN==false || new VtnUserProfile(mContext).isAuth() == false) {
            ashowWatchListButtonYN = false;
            mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
        }

        if(ashowWatchListButtonYN) {
            btnCount++;
            // The remove label's length is counted whichever of the two buttons is actually shown.
            labelCount += mVtnHybridDetailWidget.deleteFromWatchlistButton().getLabel().length();
        }

        canShow = canShow || ashowWatchListButtonYN;


        // Share adds the length of the share string resource when it is shown.
        boolean shareCanShow = mVtnHybridDetailWidget.canShowShareButtonYN();

        if(shareCanShow) {
            btnCount++;
            labelCount += mContext.getResources().getString(R.string.vstr_share).length();
        }

        canShow = canShow || shareCanShow;

        mCardVH.hld_btn_share.setVisibility(shareCanShow?View.VISIBLE:View.GONE);
        mCardVH.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerShareAction(mCardView, mVtnHybridDetailWidget);
                return false;
            }
        }));


        try {
            // With all four action buttons present and more than 35 label characters in total, the
            // row is left-aligned. For example, four labels of 10 characters give 40, which is
            // over 35. When both params objects exist, the block below keeps this gravity and
            // applies the configured alignment to the button group only.
            if(btnCount==4 && labelCount > 35 && mFrameLayoutParams!=null) {
                // Example: four buttons with labels of 7, 8, 12 and 10 characters give 37, which
                // is over 35, so the row starts at the left edge, vertically centered.
                mFrameLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);
            }

            if(mLinearLayoutParams!=null && mFrameLayoutParams!=null) {
                // The linear params always take the configured button-group alignment. The frame
                // params take it only when the crowded-row rule above did not apply.
                mLinearLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_ButtonGroupAlignment(mVtnHybridDetailWidget);
                if(!(btnCount==4 && labelCount > 35)) {
                    mFrameLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_ButtonGroupAlignment(mVtnHybridDetailWidget);
                }

                mCardVH.hld_btn_group.setLayoutParams(mLinearLayoutParams);
                mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);
            }

        } catch(Exception ex) {
            // Any failure while changing layout params is rethrown as an unchecked exception
            // rather than skipped.
            throw new RuntimeException(ex);
        }


        // For example, with no trailer, no download, a signed-out user and no share, canShow stays
        // false and the whole group is hidden.
        mCardVH.hld_btn_group.setVisibility(canShow ?View.VISIBLE:View.GONE);

        // A resource flag chooses how full-screen play is offered: as an icon over the thumbnail
        // or as a button in the full-screen group.
        boolean showPlayIconOverThumbnail = mContext.getResources().getBoolean(R.bool.vtn_can_show_play_icon_over_thumbnail);

        if (mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow()) {
            mCardVH.hld_btn_full_screen_action_primary.setVisibility(
            showPlayIconOverThumbnail ? View.GONE : View.VISIBLE);
            mCardVH.hld_action_play.setVisibility(
            showPlayIconOverThumbnail ? View.VISIBLE : View.GONE);
        } else {
            mCardVH.hld_btn_full_screen_action_primary.setVisibility(View.GONE);
            mCardVH.hld_action_play.setVisibility(View.GONE);
        }

        // The secondary full-screen button follows only its meta flag.
        if (mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow()) {
            mCardVH.hld_btn_full_screen_action_secondary.setVisibility(View.VISIBLE);
        } else {
            mCardVH.hld_btn_full_screen_action_secondary.setVisibility(View.GONE);
        }

        // The play icon resumes according to the widget-level canResumeVideoYN. The full-screen
        // buttons below read resume from their own action.
        mCardVH.action_play.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.action_play.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mContext instanceof  Activity) {
                    Activity activity = (Activity)mContext;
                    VtnUpNextData upNextData = mVtnHybridDetailWidget.getVtnUpNextData();
                    if( VtnPipModeUtils.isPipModeEnabled(mContext)) {
                        Intent intent = BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoPrimary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.canResumeVideoYN());

                        activity.startActivity(intent);
                    } else {
                        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoPrimary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.canResumeVideoYN());

                        activity.startActivity(intent);
                    }
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));

        // The group needs at least one full-screen button and icon mode off. The divider needs
        // both buttons and icon mode off. For example, primary only with icon mode off shows the
        // group without a divider.
        boolean canShowFullScreenGroup = (mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow() ||
                                          mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow()) &&
                                          (showPlayIconOverThumbnail==false);

        boolean canShowFullScreenAction = mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow() &&
                                          mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow() &&
                                          (showPlayIconOverThumbnail==false);

        mCardVH.hld_full_screen_btn_group.setVisibility(canShowFullScreenGroup?View.VISIBLE:View.GONE);

        mCardVH.hld_divider_full_screen_action.setVisibility(canShowFullScreenAction?View.VISIBLE:View.GONE);

        // This resets the primary button from its meta flag alone, replacing the visibility chosen
        // above. In icon mode the button is still not seen, because its group holder was hidden
        // just before.
        mCardVH.hld_btn_full_screen_action_primary.setVisibility(mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow()?View.VISIBLE:View.GONE);
        mCardVH.btn_full_screen_action_primary.setText(
        VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionFullScreenVideoPrimary().getLabel()));
        mCardVH.btn_full_screen_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_full_screen_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mContext instanceof  Activity) {
                    Activity activity = (Activity)mContext;
                    VtnUpNextData upNextData = mVtnHybridDetailWidget.getVtnUpNextData();
                    if( VtnPipModeUtils.isPipModeEnabled(mContext)) {
                        // Passes up-next data and the widget, so the player can continue to the
                        // next item and resume per the primary action.
                        Intent intent = BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoPrimary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.getActionFullScreenVideoPrimary().canResumeVideo());

                        activity.startActivity(intent);
                    } else {
                        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoPrimary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.getActionFullScreenVideoPrimary().canResumeVideo());

                        activity.startActivity(intent);
                    }
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));

        mCardVH.btn_full_screen_action_secondary.setText(
        VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionFullScreenVideoSecondary().getLabel()));
        mCardVH.btn_full_screen_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_full_screen_action_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mContext instanceof Activity) {
                    Activity activity = (Activity)mContext;
                    VtnUpNextData upNextData = mVtnHybridDetailWidget.getVtnUpNextData();
                    if( VtnPipModeUtils.isPipModeEnabled(mContext)==true) {
                        // Same launch as the primary button but with the secondary action,
                        // including that action's own resume flag.
                        Intent intent = BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoSecondary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.getActionFullScreenVideoSecondary().canResumeVideo());

                        activity.startActivity(intent);
                    } else {
                        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity,
                            mVtnHybridDetailWidget.getActionFullScreenVideoSecondary(),
                            upNextData, mVtnHybridDetailWidget, mVtnHybridDetailWidget.getActionFullScreenVideoSecondary().canResumeVideo());

                        activity.startActivity(intent);
                    }
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));


        // The expand and collapse labels are set every render, even when the section or the
        // toggles are hidden.
        mCardVH.hld_info_by_section.setVisibility(mVtnHybridDetailWidget.metaInfoBySection().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.label_action_show_more.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().expansion_panel_expand_text));
        mCardVH.label_action_show_less.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().expansion_panel_collapse_text));

        // Both sections are redrawn from scratch on every render, using the current mCanShowLess
        // state.
        renderInfoBySections(mVtnHybridDetailWidget);
        renderPersonBySection(mVtnHybridDetailWidget);

        // Example: three sections, meta shown and the know-more resource true give a toggle. One
        // section, or the resource false, gives none.
        boolean showHideInfoBySectionButton = false;

        if( mVtnHybridDetailWidget.metaInfoBySection().canShow() == true ) {
            if( mVtnHybridDetailWidget.getInfoBySections().size() > 1 ) {
                if(mContext.getResources().getBoolean(R.bool.vtn_hybrid_detail_info_by_section_know_more_visibility)==true) {
                    showHideInfoBySectionButton = true;
                }
            }
        }

        // In the collapsed state show-more is visible. In the expanded state show-less is visible.
        // Both stay hidden when no toggle is needed.
        mCardVH.action_show_more.setVisibility(showHideInfoBySectionButton && mCanShowLess ? View.VISIBLE : View.GONE);
        mCardVH.action_show_more.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.action_show_more.setOnTouchListener(VtnUtils.getTouchUpListener(
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Expanding swaps the toggles at once and redraws the grid with every section. The
                // grid is cleared first, so rows are not duplicated.
                mCanShowLess = false;
                toggleShowMoreShowLess(mCanShowLess);

                renderInfoBySections(mVtnHybridDetailWidget);
                return false;
            }
        }));

        mCardVH.action_show_less.setVisibility(showHideInfoBySectionButton && (mCanShowLess==false) ? View.VISIBLE : View.GONE);
        mCardVH.action_show_less.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.action_show_less.setOnTouchListener(VtnUtils.getTouchUpListener(
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Collapsing redraws the grid, which then keeps only the first section when the
                // know-more resource is on.
                mCanShowLess = true;
                toggleShowMoreShowLess(mCanShowLess);

                renderInfoBySections(mVtnHybridDetailWidget);
                return false;
            }
        }));
    }

    /**
     * Both holders are hidden first, so a reused view never keeps a person card from an earlier
     * widget. They also stay hidden when the person meta is null.
     */
    private void renderPersonBySection(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;
        mCardVH.hld_person_by_section_on_top.setVisibility(View.GONE);
        mCardVH.hld_person_by_section_on_bottom.setVisibility(View.GONE);
        if(mVtnHybridDetailWidget.getMetaPersonBySection()==null) return;

        boolean showPersonBySection = mVtnHybridDetailWidget.metaPersonBySection().canShow();
        // The widget decides whether the person card sits above or below. Only one position is
        // shown and filled.
        boolean showOnTop = mVtnHybridDetailWidget.canShowPersonByCardOnTop();

        // When the section is hidden, both holders stay hidden from the reset above.
        if(showPersonBySection==true) {
            if(showOnTop==true) {
                mCardVH.hld_person_by_section_on_top.setVisibility(View.VISIBLE);
                mCardVH.hld_person_by_section_on_bottom.setVisibility(View.GONE);

                renderPersonBySectionOnTop(mVtnHybridDetailWidget);
            } else {
                mCardVH.hld_person_by_section_on_top.setVisibility(View.GONE);
                mCardVH.hld_person_by_section_on_bottom.setVisibility(View.VISIBLE);

                renderPersonBySectionOnBottom(mVtnHybridDetailWidget);
            }
        }
    }

    /**
     * Fills the lower person card: square poster, section heading, person title and profile
     * button.
     */
    private void renderPersonBySectionOnBottom(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;
        if(mVtnHybridDetailWidget.getMetaPersonBySection()==null) return;

        // Uses the 1:1 poster with the same rounding options as the main thumbnail, without a
        // placeholder.
        String posterURL = mVtnHybridDetailWidget.getPersonBySection().getPosterURL_r1x1();

        Glide.with(mContext).load(posterURL)
            .apply((BaseRequestOptions<?>) getImageRequestOptions())
            .into(mCardVH.person_image_bottom);

        mCardVH.bottom_person_by_section_title.setVisibility(VtnUtils.isEmptyStr(mVtnHybridDetailWidget.labels().person_by_section_title)?View.GONE:View.VISIBLE);
        mCardVH.bottom_person_by_section_title.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().person_by_section_title));
        mCardVH.person_title_bottom.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getPersonBySection().getTitle()));

        // The profile button is hidden when its label is empty. Here the label is set as plain
        // text, while the top card formats it as HTML.
        mCardVH.person_bottom_card_action.setVisibility(VtnUtils.isEmptyStr(mVtnHybridDetailWidget.labels().view_profile)?View.GONE:View.VISIBLE);
        mCardVH.person_bottom_card_action.setText(mVtnHybridDetailWidget.labels().view_profile);
        mCardVH.person_bottom_card_action.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.person_bottom_card_action.setOnTouchListener(
        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tap does nothing unless the person has actions and the primary action is a
                // nav URL. Then it fires with that URL's parameters.
                if(mVtnHybridDetailWidget.getPersonBySection().hasActions()==false) return false;

                VtnNodeUrl leftAction = mVtnHybridDetailWidget.getPersonBySection().getActionButtonPrimary();
                VtnNodeUrl actionDetail = null;

                if(leftAction!=null&&leftAction.isNavUrl()==true) {
                    actionDetail = leftAction;
                    fireOnVtnCardClicked(v, actionDetail, actionDetail.getUrlParams());
                }

                return false;
            }
        }));
    }

    /**
     * Mirror of the bottom card for the upper position, with the same empty-label rules and the
     * same nav-only tap handling.
     */
    private void renderPersonBySectionOnTop(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;
        if(mVtnHybridDetailWidget.getMetaPersonBySection()==null) return;

        String posterURL = mVtnHybridDetailWidget.getPersonBySection().getPosterURL_r1x1();

        Glide.with(mContext).load(posterURL)
                 .apply((BaseRequestOptions<?>) getImageRequestOptions())
                 .into(mCardVH.person_image_top);

        mCardVH.top_person_by_section_title.setVisibility(VtnUtils.isEmptyStr(mVtnHybridDetailWidget.labels().person_by_section_title)?View.GONE:View.VISIBLE);
        mCardVH.top_person_by_section_title.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().person_by_section_title));
        mCardVH.person_title_top.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getPersonBySection().getTitle()));

        mCardVH.person_top_card_action.setVisibility(VtnUtils.isEmptyStr(mVtnHybridDetailWidget.labels().view_profile)?View.GONE:View.VISIBLE);
        mCardVH.person_top_card_action.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().view_profile));
        mCardVH.person_top_card_action.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.person_top_card_action.setOnTouchListener(
        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnHybridDetailWidget.getPersonBySection().hasActions()==false) return false;

                VtnNodeUrl leftAction = mVtnHybridDetailWidget.getPersonBySection().getActionButtonPrimary();
                VtnNodeUrl actionDetail = null;

                if(leftAction!=null&&leftAction.isNavUrl()==true) {
                    actionDetail = leftAction;
                    fireOnVtnCardClicked(v, actionDetail, actionDetail.getUrlParams());
                }

                return false;
            }
        }));
    }

    /**
     * Clears the grid and redraws the rows. It is called on render and again on each toggle tap,
     * so clearing first keeps rows from piling up.
     */
    private void renderInfoBySections(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;

        mCardVH.info_by_section_grid_layout.removeAllViews();

        List<VtnNodeInfoBySection> audioSubtitleList = mVtnHybridDetailWidget.getInfoBySections();

        // An empty list leaves the grid cleared and mSize at its previous value.
        if(mVtnHybridDetailWidget.getInfoBySections().size() <= 0) return;

        if(mContext.getResources().getBoolean(R.bool.vtn_hybrid_detail_info_by_section_know_more_visibility)==true) {
            // Example: four sections with the know-more flag on give 1 row when collapsed and 4
            // when expanded. With the flag off all 4 are always drawn.
            mSize = mCanShowLess ? 1 : audioSubtitleList.size();
        }  else {
            mSize = mVtnHybridDetailWidget.getInfoBySections().size();
        }

        if (audioSubtitleList != null) {
            for (int i=0; i< mSize; i++) {
                // A null section yields no view and is skipped, so the grid can hold fewer rows
                // than mSize.
                View subtitleAudioLineItemView = getInfoBySectionLineItemView(audioSubtitleList.get(i), mVtnHybridDetailWidget);
                if (subtitleAudioLineItemView != null) {
                    mCardVH.info_by_section_grid_layout.addView(subtitleAudioLineItemView);
                }
            }
        }
    }

    /**
     * Returns a filled row view, or null when there is no holder, widget or section. Inflating
     * with the grid as parent but attachToRoot false gives proper params without adding the view;
     * the caller adds it.
     */
    private View getInfoBySectionLineItemView(VtnNodeInfoBySection mInfoBySection, VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return null;
        if(mVtnHybridDetailWidget==null) return null;
        if(mInfoBySection==null) return null;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.vtn_info_by_section_line_item, mCardVH.info_by_section_grid_layout, false);

        mInfoBySectionLineItemLinearLayoutParams = new LinearLayout.LayoutParams(
                                                       LinearLayout.LayoutParams.WRAP_CONTENT,
                                                       LinearLayout.LayoutParams.WRAP_CONTENT
        );

        TextView title_tv                        = view.findViewById(R.id.title);
        TextView description_tv                  = view.findViewById(R.id.description);
        View hld_button                          = view.findViewById(R.id.hld_btn_action_primary);
        Button button                            = view.findViewById(R.id.btn_action_primary);

        // Title and description each show only when their meta flag is on and their text is
        // non-empty.
        title_tv.setVisibility(      getInfoBySectionTitleVisibility(mInfoBySection));
        title_tv.setText(            VtnUtils.formatHTMLRaw(mInfoBySection.getTitle()));
        title_tv.setTextSize(        getInfoBySectionTitleTextSize(mInfoBySection));

        description_tv.setVisibility(      getInfoBySectionDescriptionVisibility(mInfoBySection));
        description_tv.setText(            VtnUtils.formatHTMLRaw(mInfoBySection.getDescription()));
        description_tv.setTextSize(        getInfoBySectionDescriptionTextSize(mInfoBySection));
        description_tv.setMovementMethod(  LinkMovementMethod.getInstance());

        // The row's button follows the section's own meta flag. Its text is set even when hidden.
        hld_button.setVisibility(mInfoBySection.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        button.setText(VtnUtils.formatHTML(mInfoBySection.getActionButtonPrimary().getLabel()));
        button.setOnClickListener(VtnUtils.getDummyOnClickListener());

        button.setOnTouchListener(
        VtnUtils.getTouchUpListener((v, event) -> {
            // An external-URL button opens a browser page. Any other button fires in-app
            // navigation with the nav URL's parameters, passing the row view.
            boolean extNavURLButton = mInfoBySection.getActionButtonPrimary().isExtNavUrlButton();

            if(extNavURLButton==true) {
                triggerToOpenExtNavURLPage(mInfoBySection);
            } else {
                fireOnVtnCardClicked(view, mInfoBySection.getActionButtonPrimary().getNavURL(), mInfoBySection.getActionButtonPrimary().getNavURL().getUrlParams());
            }

            return false;
        }));

        if(mInfoBySectionLineItemLinearLayoutParams!=null) {
            // Aligns the button holder from the section's "left"/"right" setting, defaulting to
            // centered.
            mInfoBySectionLineItemLinearLayoutParams.gravity = getInfoBySectionActionButtonPrimaryAlignment(mInfoBySection);
            hld_button.setLayoutParams(mInfoBySectionLineItemLinearLayoutParams);
        }

        return view;
    }

    /**
     * Returns VISIBLE only when the meta flag is on and the title is non-empty, else GONE. A null
     * section gives GONE.
     */
    private int getInfoBySectionTitleVisibility(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return View.GONE;

        boolean canShow = mInfoBySection.metaTitle().canShow() && !VtnUtils.isEmptyStr(mInfoBySection.getTitle());
        return canShow ? View.VISIBLE : View.GONE;
    }

    private int getInfoBySectionDescriptionVisibility(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return View.GONE;

        boolean canShow = mInfoBySection.metaDescription().canShow() && !VtnUtils.isEmptyStr(mInfoBySection.getDescription());
        return canShow ? View.VISIBLE : View.GONE;
    }

    /**
     * Maps the size key to points: "sm" gives 12, "lg" gives 16, and any other key, like "md",
     * gives 14. A null section also gives 14.
     */
    public static int getInfoBySectionTitleTextSize(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return 14;

        int fontSize=14;
        String fontSizeStr = mInfoBySection.metaTitle().textSize();

        switch(fontSizeStr) {
            case "sm" : { fontSize = 12; break; }
            case "lg" : { fontSize = 16; break; }
            default : { fontSize=14; }
        }

        return fontSize;
    }

    /**
     * Same mapping as the title, read from the description meta: "sm" is 12, "lg" is 16, otherwise
     * 14.
     */
    public static int getInfoBySectionDescriptionTextSize(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return 14;

        int fontSize=14;
        String fontSizeStr = mInfoBySection.metaDescription().textSize();

        switch(fontSizeStr) {
            case "sm" : { fontSize = 12; break; }
            case "lg" : { fontSize = 16; break; }
            default : { fontSize=14; }
        }

        return fontSize;
    }

    /**
     * "left" maps to start and "right" to end, both vertically centered. Any other value, or a
     * null section, maps to centered.
     */
    public static int getInfoBySectionActionButtonPrimaryAlignment(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return Gravity.CENTER;

        int actionAlignment = Gravity.CENTER;
        String actionAlignmentStr = mInfoBySection.metaActionButtonPrimary().alignment();

        switch(actionAlignmentStr) {
            case "left"  : actionAlignment = Gravity.START | Gravity.CENTER_VERTICAL; break;
            case "right" : actionAlignment = Gravity.END | Gravity.CENTER_VERTICAL; break;
            default      : actionAlignment = Gravity.CENTER;
        }

        return actionAlignment;
    }

    /**
     * If the widget has a heading, the heading's meta flag decides. Otherwise the title's flag
     * does. A null widget is GONE.
     */
    private int getTitleVisibility(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mVtnHybridDetailWidget==null) return View.GONE;
        boolean canShow = mVtnHybridDetailWidget.hasHeading()?mVtnHybridDetailWidget.metaHeading().canShow():mVtnHybridDetailWidget.metaTitle().canShow();
        return canShow?View.VISIBLE:View.GONE;
    }

    /**
     * The text comes from the same heading-or-title choice as the visibility, HTML-formatted. A
     * null widget gives an empty string.
     */
    private String getTitleStr(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mVtnHybridDetailWidget==null) return "";
        return VtnUtils.formatHTML(mVtnHybridDetailWidget.hasHeading()?mVtnHybridDetailWidget.getHeading():mVtnHybridDetailWidget.getTitle());
    }

    /**
     * Joins all badge labels into one HTML string for a single TextView, then applies size and
     * alignment from the widget properties.
     */
    private void renderBadges(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;

        String badgesStr = "";

        List<VtnNodeBadges> listItems = mVtnHybridDetailWidget.getBadges();

        // A separator goes between non-empty labels. For example, "HD", "", "4K" give "HD", a
        // separator, then "4K", and "HD", "" give just "HD".
        if (listItems != null) {
            for(int i=0; i<listItems.size(); i++) {
                String badgeLineItemStr = getBadgesLineItemStr(listItems.get(i));
                if(!VtnUtils.isEmptyStr(badgeLineItemStr)) {
                    if(!VtnUtils.isEmptyStr(badgesStr)) {
                        badgesStr += getBadgesLineItemSeparator(mVtnHybridDetailWidget);
                    }
                    badgesStr += badgeLineItemStr;
                }
            }
        }

        // New params on every call carry the configured badge alignment onto the holder.
        mBadgesLinearLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The text view hides when every label was empty, even if the holder itself was shown by
        // the meta flag.
        mCardVH.badges.setVisibility(VtnUtils.isEmptyStr(badgesStr) ? View.GONE : View.VISIBLE);
        // formatHTMLRaw turns the &nbsp; entities in the separators into non-breaking spaces, so a
        // badge pair does not wrap at the separator.
        mCardVH.badges.setText(VtnUtils.formatHTMLRaw(badgesStr));
        mCardVH.badges.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Badges_TextSize(mVtnHybridDetailWidget));

        if(mBadgesLinearLayoutParams!=null) {
            mBadgesLinearLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_BadgesAlignment(mVtnHybridDetailWidget);
            mCardVH.hld_badges.setLayoutParams(mBadgesLinearLayoutParams);
        }

        return;
    }

    /**
     * Picks the joiner placed between badges: "hyphen" gives a spaced hyphen, and "dot" or any
     * other value gives a spaced bullet.
     */
    private String getBadgesLineItemSeparator(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return null;

        String hyphen = "&nbsp;" + "-" + "&nbsp;";
        String dot    = "&nbsp;" + "\u2022" + "&nbsp;";

        String separator = mVtnHybridDetailWidget.metaBadges().separator();
        String separatorTag = dot;

        switch(separator) {
            case "hyphen" : { separatorTag = hyphen; break; }
            case "dot"    : { separatorTag = dot; break; }
            default       : { separatorTag = dot; }
        }

        return separatorTag;
    }

    /**
     * Returns the badge's label, or an empty string for a null badge or an empty label.
     * renderBadges then skips that badge.
     */
    private String getBadgesLineItemStr(VtnNodeBadges mNodeBadges) {
        String badgeLineItemStr = "";
        if(mNodeBadges==null) return badgeLineItemStr;

        String badgeVal = mNodeBadges.getLabel();
        if(!VtnUtils.isEmptyStr(badgeVal)) {
            badgeLineItemStr += badgeVal;
        }

        return badgeLineItemStr;
    }

    /**
     * Clears the tag grid and adds one inflated view per non-null tag, in list order.
     */
    private void renderContentTags(VtnHybridDetailWidget mVtnHybridDetailWidget) {
        if(mCardVH==null) return;
        if(mVtnHybridDetailWidget==null) return;

        mCardVH.content_tag_grid_layout.removeAllViews();

        List<VtnNodeContentTag> listItems = mVtnHybridDetailWidget.getContentTags();

        if (listItems != null) {
            for (int i=0; i<listItems.size(); i++) {
                if(mCardVH.content_tag_grid_layout.getChildAt(i) == null) {
                    View contentTagItem = getContentTagLineItemView(listItems.get(i));
                    if (contentTagItem != null) {
                        mCardVH.content_tag_grid_layout.addView(contentTagItem);
                    }
                }
            }
        }
    }

    /**
     * Inflates one tag view against the grid without attaching it, and sets its "label: value"
     * text.
     */
    private View getContentTagLineItemView(VtnNodeContentTag mVtnNodeContentTag) {
        if(mCardVH==null) return null;
        if(mVtnNodeContentTag==null) return null;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.vtn_content_tag_line_item, mCardVH.content_tag_grid_layout, false);
        ((TextView) view.findViewById(R.id.content_tag)).setText(getContentTagLineItemStr(mVtnNodeContentTag));
        return view;
    }

    /**
     * Example: "Genre" and "Drama" give "Genre: Drama". An empty label gives "Drama", an empty
     * value gives "Genre", and both empty give "".
     */
    private String getContentTagLineItemStr(VtnNodeContentTag mVtnNodeContentTag) {
        String contentTagStr = "";
        if(mVtnNodeContentTag==null) return contentTagStr;

        String contentTagLabel = mVtnNodeContentTag.getLabel();
        if(!VtnUtils.isEmptyStr(contentTagLabel)) {
            contentTagStr += VtnUtils.formatHTML(contentTagLabel);
        }

        String contentTagVal = mVtnNodeContentTag.getValue();
        if(!VtnUtils.isEmptyStr(contentTagVal)) {
            if(!VtnUtils.isEmptyStr(contentTagLabel)) {
                contentTagStr += ": ";
            }

            contentTagStr += VtnUtils.formatHTML(contentTagVal);
        }

        return contentTagStr;
    }

    /**
     * Fires navigation with the URL's own parameters. A null URL does nothing.
     */
    private void triggerAction(View mView, VtnNodeUrl mNodeURL) {
        if(mNodeURL==null) return;

        fireOnVtnCardClicked(mView, mNodeURL, mNodeURL.getUrlParams());
    }

    /**
     * The corner radius resource is cast to int, so 8.6 px becomes 8 and anything under 1 px
     * becomes 0. At 0 the options carry no transform at all. Otherwise a resource flag chooses
     * center-crop or fit-center, followed by rounded corners.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        float corner_radius = mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        int radius = (int) corner_radius;

        BaseRequestOptions<?> requestOpt = (BaseRequestOptions<?>) new RequestOptions();

        if(radius>0) {
            if(mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                requestOpt = ((RequestOptions)requestOpt).transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                requestOpt = ((RequestOptions)requestOpt).transform(new FitCenter(), new RoundedCorners(radius));
            }
        }

        return requestOpt;
    }

    /**
     * Sends nothing when the add button is disabled or has no data URL. The video id is recorded
     * locally before the request; onError withdraws it and restores the buttons.
     */
    private void addToWatchList(VtnHybridDetailWidget mVtnhybridDetailsWidget) {
        if(mVtnhybridDetailsWidget==null) return;
        if(mVtnhybridDetailsWidget.addToWatchlistButtonYN()==false) return;
        if(VtnUtils.isEmptyStr(mVtnhybridDetailsWidget.addToWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnhybridDetailsWidget.getVideoId());

        VtnLog.trace("ID: " +String.valueOf(mVtnhybridDetailsWidget.getVideoId()));
        VtnLog.trace("PARAMS: " +mVtnhybridDetailsWidget.addToWatchlistButton().getUrlParams());
        VtnLog.trace("URL: " +mVtnhybridDetailsWidget.addToWatchlistButton().getDataURL());

        VtnApiAddToWatchlist mVtnApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject jsonResp) {
                if(jsonResp==null) return;

                // The result is read from the "response" object. A null or unsuccessful response
                // ends here silently, leaving the optimistic button swap in place.
                VtnPageData jdata = new VtnPageData(jsonResp.optJSONObject("response"));

                if(jdata.isSuccessResponse() == false) return;

                Toast.makeText(mContext, jdata.getMessage(), Toast.LENGTH_SHORT).show();
                // On success the server message is toasted, the home page state is marked for
                // invalidation, and the user's watchlist is refreshed.
                invalidateActivityStack();
                VtnWatchListUtils.refreshUserWatchList(mContext);
            }

            @Override
            protected void onError() {
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnhybridDetailsWidget.getVideoId());
                // Resets the flag and puts the add button back, using whichever holder mCardVH
                // points to when the error arrives.
                mWatchAdd = false;
                mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
            }
        };

        mVtnApiAddToWatchlist.setVideoId(String.valueOf(mVtnhybridDetailsWidget.getVideoId()))
            .setUrlParams_2(mVtnhybridDetailsWidget.addToWatchlistButton().getUrlParams())
            .fetch(mVtnhybridDetailsWidget.addToWatchlistButton().getDataURL());
    }

    /**
     * Sends nothing when the delete button is disabled or has no data URL. The removal is recorded
     * locally before the request is sent.
     */
    private void deleteFromWatchList(VtnHybridDetailWidget mVtnhybridDetailsWidget) {
        if(mVtnhybridDetailsWidget==null) return;
        if(mVtnhybridDetailsWidget.deleteFromWatchlistButtonYN()==false) return;
        if(VtnUtils.isEmptyStr(mVtnhybridDetailsWidget.deleteFromWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnhybridDetailsWidget.getVideoId());

        VtnApiDeleteFromWatchlist mVtnApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject jsonResp) {
                if(jsonResp==null) return;

                VtnPageData jdata = new VtnPageData(jsonResp.optJSONObject("response"));

                // Same success handling as an add: toast the message, invalidate the home page
                // state, refresh the watchlist.
                if(jdata.isSuccessResponse() == false) return;

                Toast.makeText(mContext, jdata.getMessage(), Toast.LENGTH_SHORT).show();
                invalidateActivityStack();
                VtnWatchListUtils.refreshUserWatchList(mContext);
            }

            @Override
            protected void onError() {
            }
        };

        mVtnApiDeleteFromWatchlist.setVideoId(String.valueOf(mVtnhybridDetailsWidget.getVideoId()))
            .setUrlParams_2(mVtnhybridDetailsWidget.deleteFromWatchlistButton().getUrlParams())
            .fetch(mVtnhybridDetailsWidget.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Requests that the home page activity rebuild its state. It is used after any successful
     * watchlist change.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Checks run in a fixed order: the flags, an existing offline entry, network, the
     * download-count limit, free storage, and then the bitrate dialog. Each failing check shows a
     * message or dialog and stops there.
     */
    private void triggerVideoDownload(View mView, VtnHybridDetailWidget mVtnHybridDetailsWidget) {
        if(mVtnHybridDetailsWidget.canPlayVideoYN() == false) return;
        if(mVtnHybridDetailsWidget.canShowDownloadOptionYN() == false) return;

        long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnHybridDetailsWidget.getVideoId()));

        VtnNodeOfflineVideo alreadyDownloadedFile = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnHybridDetailsWidget.getVideoId()));

        boolean fileDownloadInProgress = false;

        // With an existing entry, an HLS download or the service-based MP4 mode triggers a retry
        // and counts as in progress. Otherwise it counts only when the stored DownloadManager id
        // is still active.
        if(alreadyDownloadedFile != null) {
            if (alreadyDownloadedFile.getVtnVideoMetaWidget().isHlsDownloadType() == true) {
                fileDownloadInProgress = true;
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnHybridDetailsWidget.getVideoId()));
            } else if (VtnDownloadUtils.isMp4DwViaServiceEnabled()==true) {
                fileDownloadInProgress = true;
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnHybridDetailsWidget.getVideoId()));
            } else if(downloadId>0 && VtnDownloadUtils.isActiveDownloadId(mContext, downloadId) == true) {
                fileDownloadInProgress = true;
            }
        }

        if(fileDownloadInProgress == true)  {
            String message = "Download in progress";

            // Status "COMPLETED" changes the toast to "Already downloaded". Either way the offline
            // videos screen opens instead of starting a new download.
            if("COMPLETED".equals(alreadyDownloadedFile.getStatus())) {
                message = "Already downloaded";
            }

            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
            return;
        }

        if(VtnUtils.isNetworkAvailable(mContext)==false) {
            Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
            return;
        }

        long videoSizeInBytes = mVtnHybridDetailsWidget.getVideoSizeBytes();
        long memoryBytesAvailable = VtnDownloadUtils.getAvailableStorageBytes(mContext);

        VtnLog.trace("Memory check: " +memoryBytesAvailable+ ", " +videoSizeInBytes);
        VtnLog.trace("videoSizeInBytes > memoryBytesAvailable: " +(videoSizeInBytes > memoryBytesAvailable));

        String title = "Download limit exceeds";
        String positiveBtn = "YES";
        String negativeBtn = "NO";

        int count = 0;
        boolean localAvailable = (alreadyDownloadedFile != null);
        count = VtnDownloadUtils.getOfflineVideoList(mContext).size();
        int maxVideoDownloadLimit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);
        String downloadNotAllowedExceedsLimitMessage = "Allowed offline videos limit exceeded. Want to remove old downloads?";

        // The limit applies only to videos without a local entry. Example: with a limit of 5 and 5
        // saved videos, a new video gets the remove-old-downloads prompt, while a video already
        // listed skips this check.
        if(localAvailable==false && count >= maxVideoDownloadLimit) {
            VtnDownloadUtils.promptDialog(mContext, title,
                downloadNotAllowedExceedsLimitMessage,
                new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                    }
                },
                positiveBtn, negativeBtn);

            return;
        }

        // Example: a 900 MB video with 500 MB free fails this check. If any offline videos exist,
        // the prompt offers to open them. Otherwise it offers the storage settings.
        if(videoSizeInBytes > memoryBytesAvailable) {
            title = "Low memory";

            if(VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
                String downloadNotAllowedExceedsMemory = "Storage space not available for download."+
                                                         " Want to remove old downloads?";

                VtnDownloadUtils.promptDialog(mContext, title,
                    downloadNotAllowedExceedsMemory,
                    new Runnable() {
                        @Override
                        public void run() {
                            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                        }
                    },
                    positiveBtn, negativeBtn);
            } else {
                String downloadNotAllowedExceedsMemory = "Storage space not available for download.";

                VtnDownloadUtils.promptDialog(mContext, title,
                    downloadNotAllowedExceedsMemory,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                            // The settings screen may not exist on the device, so a missing
                            // activity is caught and the tap does nothing.
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // ignore
                            }
                        }
                    });
            }

            return;
        }

        boolean showAutoDownloadCheckBox = true;

        // The chosen bitrate starts the download with the video-meta data URL and then records a
        // "started" entry in the download history.
        VtnDownloadUtils.getBitrateDialog(mContext, mVtnHybridDetailsWidget.getVideoResolutions(), new VtnDownloadUtils.VtnBitrateSelector() {
            @Override
            public void onBitrateSelected(String bitrateItem) {
                VtnLog.trace("Selected bitrate: " + bitrateItem);

                VtnDownloadUtils.triggerVideoDownload(mContext,
                    mVtnHybridDetailsWidget.canShowVideoMeta().getDataURL(),
                    String.valueOf(mVtnHybridDetailsWidget.getVideoId()),
                    bitrateItem);

                pingAddDownloadHistory(mVtnHybridDetailsWidget);
            }
        }, showAutoDownloadCheckBox);
    }

    /**
     * Posts a "started" history entry for the video. The result is only logged and errors are
     * ignored.
     */
    private void pingAddDownloadHistory(VtnHybridDetailWidget mVtnHybridDetailsWidget) {
        if(mVtnHybridDetailsWidget == null) return;

        VtnApiAddDownloadHistory mVtnApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject jsonResp) {
                VtnLog.trace("pingAddDownloadHistory result: " + jsonResp);
            }

            @Override
            protected void onError() {
            }
        };

        mVtnApiAddDownloadHistory.setVideoId(String.valueOf(mVtnHybridDetailsWidget.getVideoId()))
             .setStatus("started")
             .fetch(mVtnHybridDetailsWidget.canAddDownloadHistory().getDataURL());
    }

    /**
     * Shows progress such as "42%" while the entry is neither successful nor failed and under 100.
     * Otherwise the label shows the plain download string. It then reschedules itself on the label
     * every 5 seconds.
     */
    private void checkAndPollForVideoDownloadProgress(WeakReference<TextView> downloadLabel, final String videoId) {
        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);

        if(downloadLabel == null) return;

        String status = "";
        int progress = -1;
        String statusMsg = mContext.getString(R.string.vstr_download);

        // The weak reference may already be cleared. Then nothing is shown or posted, and polling
        // stops.
        final TextView mDownloadLabel = downloadLabel.get();

        VtnNodeOfflineVideo currentlyDownloadingFile = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);

        if(currentlyDownloadingFile != null) {
            status = currentlyDownloadingFile.getStatus();

            if(!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(status)) {
                progress = currentlyDownloadingFile.getDownloadPercent();

                if(!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(status) && progress<100) {
                    statusMsg = String.valueOf(progress) + "%";
                }
            }
        }

        if(mDownloadLabel!=null) {
            try {
                mDownloadLabel.setText(VtnUtils.formatHTML(statusMsg));

                // Removing the previous callback before storing the new one keeps repeated renders
                // from stacking polls on this label.
                mDownloadLabel.removeCallbacks(mDownloadPollRunnable);
                mDownloadPollRunnable = new Runnable() {
                      @Override
                      public void run() {
                          checkAndPollForVideoDownloadProgress(new WeakReference<TextView>(mDownloadLabel), videoId);
                      }
                  };
                // Posting on the label ties the next check to that view's message queue, 5000 ms
                // later.
                mDownloadLabel.postDelayed(mDownloadPollRunnable, 5000);
            } catch (IllegalStateException ex) { }
        }
    }

    /**
     * Shares the general share action through the system send intent as plain text.
     */
    private void triggerShareAction(View mView, VtnHybridDetailWidget mVtnHybridDetailsWidget) {
        if(mVtnHybridDetailsWidget==null) return;

        VtnNodeShareAction mNodeShareAction = mVtnHybridDetailsWidget.getSocialShareButtons().getGeneral();
        String pageUrl = "";

        pageUrl += mNodeShareAction.getMessage();
        // A space separates message and link only when the message is non-empty. For example,
        // "Watch this" and a link give "Watch this " followed by the link.
        pageUrl += !"".equals(pageUrl)?" ":"";
        pageUrl += mNodeShareAction.getLink();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        shareIntent.setType("text/plain");

        mContext.startActivity(shareIntent);
    }

    /**
     * True shows show-more and hides show-less. False does the reverse. It only changes
     * visibility; the callers redraw the grid.
     */
    private void toggleShowMoreShowLess(boolean aNewState) {
        boolean canShowLess = aNewState;

        if(canShowLess == true) {
            mCardVH.action_show_less.setVisibility(View.GONE);
            mCardVH.action_show_more.setVisibility(View.VISIBLE);
        } else {
            mCardVH.action_show_more.setVisibility(View.GONE);
            mCardVH.action_show_less.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens an external URL. It first tries an explicitly named browser component, then a chooser
     * of other apps, then a plain view intent. A parse failure is ignored.
     */
    private void triggerToOpenExtNavURLPage(VtnNodeInfoBySection mInfoBySection) {
        if(mInfoBySection==null) return;
        if(mContext==null) return;
        if(mInfoBySection.getActionButtonPrimary().isExtNavUrlButton()==false) return;

        try {
            String extURL = mInfoBySection.getActionButtonPrimary().getExtNavURL().getExtNavURL();

            if(!VtnUtils.isEmptyStr(extURL)) {
                Uri extUri = Uri.parse(extURL);

                if(extUri!=null) {
                    final ComponentName componentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(extUri);

                    intent.setComponent(componentName);
                    // NEW_TASK lets the intent start from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    try { mContext.startActivity(intent); } catch(ActivityNotFoundException actException) {
                        Intent secondIntent = new Intent(Intent.ACTION_VIEW);
                        secondIntent.setData(extUri);

                        // If no chooser could be started, the plain view intent is tried, and a
                        // missing handler is ignored.
                        if (!forwardToBrowser(secondIntent)) {
                            try { mContext.startActivity(secondIntent); } catch (ActivityNotFoundException ex) { }
                        }
                    }
                }
            }
        } catch (ParseException mParseException) { }
    }

    /**
     * Lists the activities that can view the URI and drops this app's own package. It starts a
     * chooser with the first one as the main target and the rest as initial intents. Example:
     * three handlers including this app give two targets, so one main intent and one extra.
     */
    private boolean forwardToBrowser(Intent originalIntent) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(originalIntent.getData(), originalIntent.getType());

            List<ResolveInfo> browsers = mContext.getPackageManager().queryIntentActivities(i, 0);
            List<Intent> targetIntents = new ArrayList<Intent>();
            String ourPackageName = mContext.getApplicationContext().getPackageName();

            for (ResolveInfo browser : browsers) {
                String packageName = browser.activityInfo.packageName;
                if (!ourPackageName.equals(packageName)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(i.getData(), i.getType());
                    intent.setPackage(i.getPackage());
                    intent.setComponent(new ComponentName(packageName, browser.activityInfo.name));

                    targetIntents.add(intent);
                }
            }

            // An empty target list, a failed start or a null pointer all return false, so the
            // caller can fall back.
            if (targetIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            }
        } catch (NullPointerException npe) {
            return false;
        }

        return false;
    }

    /**
     * Subclasses return the view that renderCardView then fills. It must contain every id looked
     * up when a holder is built.
     */
    @Override
    public abstract View getCardView(ViewGroup viewGroup);
}
