/*
 * Renders the first-level hybrid detail card. getCardView inflates the layout, and renderCardView
 * binds a VtnHybridDetailWidget onto it, caching the child views in a holder that is stored as the
 * view's tag. Binding sets visibility, text, size and alignment for the over-line, title, badges,
 * description, content tags, info-by-section and person-by-section areas, the action buttons and
 * the button groups. It also wires touch-up listeners that navigate through fireOnVtnCardClicked,
 * start player, share or browser intents, run the download flow or call the watchlist APIs. The
 * holder, the bound widget, the watchlist-added flag, the expand state and the pending download
 * poll persist between binds, and listeners read them when they fire.
 * updateHybridDetailsWidgetOnEpgChange acts only after a bind has created the holder; it retitles
 * the card and switches to the EPG button group, sharing watchlist state with VtnEpgUtils, while
 * subclasses supply the start-over and live-chat actions.
 */
package com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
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
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPiPPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * renderCardView never resets mWatchAdd or mCanShowLess. A renderer bound to several widgets in
 * turn therefore carries the user's last watchlist tap and expand choice from one widget to the
 * next.
 */
public abstract class VtnHybridDetailCardL1BaseRender extends VtnBaseCardRender
{
    /**
     * Holder of the card bound last. It is taken from the view's tag when present and created
     * otherwise. The helper and EPG methods below return early while it is still null, so they act
     * only after a first renderCardView.
     */
    VtnHybridDetailCardL1BaseVH mCardVH;
    /**
     * True means the info-by-section list is collapsed to its first entry and "show more" is
     * offered; false means every section is listed and "show less" is offered. It starts true and
     * keeps its value across rebinds.
     */
    private boolean mCanShowLess = true;
    /**
     * Widget from the latest renderCardView. Touch listeners and the EPG update read this field
     * when they run, so a listener attached during an earlier bind acts on the widget bound most
     * recently.
     */
    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    /**
     * Layout params for the two button-group views. They are created together with a new holder,
     * start centred, and have their gravity rewritten on each bind by the alignment block in
     * renderCardView.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private LinearLayout.LayoutParams mLinearLayoutParams;
    /**
     * Rebuilt on every renderBadges call and used only to align the badges holder.
     */
    private LinearLayout.LayoutParams mBadgesLinearLayoutParams;

    /**
     * Recreated for each info-by-section line item; its gravity places that item's primary action
     * button container.
     */
    private LinearLayout.LayoutParams mInfoBySectionLineItemLinearLayoutParams;
    /**
     * Number of info-by-section entries the last renderInfoBySections pass tried to add; with an
     * empty section list it keeps its previous value.
     */
    private int mSize;
    /**
     * Description views of the rendered info-by-section items in section order. It is cleared and
     * refilled on each render, and the EPG update writes into its first entry.
     */
    private ArrayList<TextView> infoBySectionView = new ArrayList<>();
    private View cardView = null;
    /**
     * Becomes true when the user taps "add to watchlist" and false on remove or a failed add
     * request. While true, a rebind keeps the add button hidden and shows remove even if the
     * widget still reports the item as absent from the watchlist.
     */
    private boolean mWatchAdd;
    /**
     * Download-progress poll posted last, kept so that the next pass can remove it from the
     * label's queue before posting its replacement.
     */
    private Runnable mDownloadPollRunnable;

    public VtnHybridDetailCardL1BaseRender(Context context) {
        super(context);
    }

    /**
     * Runs when the full-screen primary button is released; the subclass decides what starting
     * over means.
     */
    public abstract void fireOnVtnStartOverBtnClicked();

    /**
     * Runs when either live chat button is released. target is the bound widget for the main group
     * and the EPG card for the EPG group, and both callers pass null for params.
     */
    public abstract void fireOnVtnLiveChatBtnClicked(
            View card_view, Object target, Map<String, String> params);


    @Override
    public View getCardView(ViewGroup container) {
        // Inflates without attaching, so the caller's container adds the view; the children are
        // bound later by renderCardView.
        return LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_detail_card_hybrid_l1, container, false);
    }

    /**
     * Binds one widget onto a card view. On the first bind of an inflated view, every child lookup
     * runs once and the holder is saved as the tag. Each section then sets its visibility and
     * content, and each button gets a fresh placeholder click listener and touch-up listener.
     * Rebinding a recycled view therefore replaces all the previous wiring.
     */
    @Override
    public void renderCardView(View card_view, Object item) {

        cardView = card_view;

        // Any other item type returns here before the holder or widget fields change, so the
        // earlier binding stays in force and only cardView is updated.
        if ( ! (item instanceof VtnHybridDetailWidget) ) return;

        mVtnHybridDetailWidget = (VtnHybridDetailWidget)item;
        // A recycled view brings its holder in the tag, which avoids repeating the many
        // findViewById calls below.
        if(card_view.getTag() instanceof VtnHybridDetailCardL1BaseVH) {
            mCardVH = (VtnHybridDetailCardL1BaseVH) card_view.getTag();
        } else {
            mCardVH = null;
        }

        if(mCardVH==null) {
            mCardVH = new VtnHybridDetailCardL1BaseVH();
            // Both params start with centred gravity; the alignment block near the end of this
            // method replaces it for the current widget.
            mLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            mFrameLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );

            mCardVH.hld_title = card_view.findViewById(R.id.hld_title);
            mCardVH.title =  (TextView)card_view.findViewById(R.id.title);
            mCardVH.hld_over_line = card_view.findViewById(R.id.hld_over_line);
            mCardVH.over_line = (TextView)card_view.findViewById(R.id.over_line);
            mCardVH.hld_badges = card_view.findViewById(R.id.hld_badges);
            mCardVH.badges = (TextView)card_view.findViewById(R.id.badges);
            mCardVH.hld_desc_title = card_view.findViewById(R.id.hld_desc_title);
            mCardVH.desc_title = (TextView)card_view.findViewById(R.id.desc_title);
            mCardVH.hld_description = card_view.findViewById(R.id.hld_description);
            mCardVH.description = (TextView)card_view.findViewById(R.id.description);
            mCardVH.hld_desc_title_on_bottom = card_view.findViewById(R.id.hld_desc_title_on_bottom);
            mCardVH.desc_title_on_bottom = (TextView)card_view.findViewById(R.id.desc_title_on_bottom);
            mCardVH.hld_description_on_bottom = card_view.findViewById(R.id.hld_description_on_bottom);
            mCardVH.description_on_bottom = (TextView)card_view.findViewById(R.id.description_on_bottom);
            mCardVH.hld_content_tag = card_view.findViewById(R.id.hld_content_tag);
            mCardVH.content_tag_grid_layout = (GridLayout)card_view.findViewById(R.id.content_tag_grid_layout);
            mCardVH.hld_action_buttons = card_view.findViewById(R.id.hld_action_buttons);
            mCardVH.hld_btn_action_primary = card_view.findViewById(R.id.hld_btn_action_primary);
            mCardVH.btn_action_primary = (TextView)card_view.findViewById(R.id.btn_action_primary);
            mCardVH.hld_btn_action_secondary = card_view.findViewById(R.id.hld_btn_action_secondary);
            mCardVH.btn_action_secondary = (TextView)card_view.findViewById(R.id.btn_action_secondary);
            mCardVH.hld_btn_action_divider = card_view.findViewById(R.id.hld_btn_action_divider);
            mCardVH.hld_action_button = card_view.findViewById(R.id.hld_action_button);
            mCardVH.hld_btn_action_button = card_view.findViewById(R.id.hld_btn_action_button);
            mCardVH.btn_action_button = (TextView)card_view.findViewById(R.id.btn_action_button);
            mCardVH.hld_btn_watchlist_add = card_view.findViewById(R.id.hld_btn_watchlist_add);
            mCardVH.btn_watchlist_add = card_view.findViewById(R.id.btn_watchlist_add);
            mCardVH.watchlist_add_label = (TextView)card_view.findViewById(R.id.watchlist_add_label);

            mCardVH.hld_btn_watchlist_remove = card_view.findViewById(R.id.hld_btn_watchlist_remove);
            mCardVH.btn_watchlist_remove = card_view.findViewById(R.id.btn_watchlist_remove);
            mCardVH.watchlist_remove_label = (TextView)card_view.findViewById(R.id.watchlist_remove_label);

            mCardVH.hld_btn_action_trailer = card_view.findViewById(R.id.hld_btn_action_trailer);
            mCardVH.btn_action_trailer = card_view.findViewById(R.id.btn_action_trailer);
            mCardVH.label_action_trailer = (TextView)card_view.findViewById(R.id.label_action_trailer);

            mCardVH.hld_btn_download = card_view.findViewById(R.id.hld_btn_download);
            mCardVH.btn_download = card_view.findViewById(R.id.btn_download);
            mCardVH.label_download = (TextView)card_view.findViewById(R.id.label_download);

            mCardVH.hld_btn_share = card_view.findViewById(R.id.hld_btn_share);
            mCardVH.btn_share = card_view.findViewById(R.id.btn_share);
            mCardVH.label_share = (TextView)card_view.findViewById(R.id.label_share);
            mCardVH.hld_btn_action_live_chat = card_view.findViewById(R.id.hld_btn_action_live_chat);
            mCardVH.btn_action_live_chat = card_view.findViewById(R.id.btn_action_live_chat);
            mCardVH.label_action_live_chat = (TextView)card_view.findViewById(R.id.label_action_live_chat);
            mCardVH.hld_btn_group = card_view.findViewById(R.id.hld_btn_group);
            mCardVH.hld_btn_group_view = card_view.findViewById(R.id.hld_btn_group_view);

            mCardVH.hld_info_by_section = card_view.findViewById(R.id.hld_info_by_section);
            mCardVH.info_by_section_grid_layout = (GridLayout)card_view.findViewById(R.id.info_by_section_grid_layout);


            mCardVH.top_person_by_section_title = (TextView)card_view.findViewById(R.id.top_person_by_section_title);
            mCardVH.bottom_person_by_section_title = (TextView)card_view.findViewById(R.id.bottom_person_by_section_title);
            mCardVH.hld_person_by_section_on_top = card_view.findViewById(R.id.hld_person_by_section_on_top);
            mCardVH.hld_person_by_section_on_bottom = card_view.findViewById(R.id.hld_person_by_section_on_bottom);
            mCardVH.person_image_top = card_view.findViewById(R.id.person_image_top);
            mCardVH.person_title_top = (TextView)card_view.findViewById(R.id.person_title_top);
            mCardVH.hld_action_person_by_section_top = card_view.findViewById(R.id.hld_action_person_by_section_top);
            mCardVH.person_top_card_action = card_view.findViewById(R.id.person_top_card_action);
            mCardVH.person_image_bottom = card_view.findViewById(R.id.person_image_bottom);
            mCardVH.person_title_bottom = (TextView)card_view.findViewById(R.id.person_title_bottom);
            mCardVH.hld_action_person_by_section_bottom = card_view.findViewById(R.id.hld_action_person_by_section_bottom);
            mCardVH.person_bottom_card_action = card_view.findViewById(R.id.person_bottom_card_action);

            //HLD
            mCardVH.hld_full_screen_btn_group = card_view.findViewById(R.id.hld_full_screen_btn_group);
            mCardVH.hld_btn_full_screen_action_primary = card_view.findViewById(R.id.hld_btn_full_screen_action_primary);
            mCardVH.btn_full_screen_action_primary = card_view.findViewById(R.id.btn_full_screen_action_primary);
            mCardVH.hld_divider_full_screen_action = card_view.findViewById(R.id.hld_divider_full_screen_action);
            mCardVH.hld_btn_full_screen_action_secondary = card_view.findViewById(R.id.hld_btn_full_screen_action_secondary);
            mCardVH.btn_full_screen_action_secondary = card_view.findViewById(R.id.btn_full_screen_action_secondary);
            mCardVH.hld_action_show_more_less = card_view.findViewById(R.id.hld_action_show_more_less);
            mCardVH.action_show_more = card_view.findViewById(R.id.action_show_more);
            mCardVH.label_action_show_more = (TextView)card_view.findViewById(R.id.label_action_show_more);
            mCardVH.action_show_less = card_view.findViewById(R.id.action_show_less);
            mCardVH.label_action_show_less = (TextView)card_view.findViewById(R.id.label_action_show_less);

            mCardVH.icon_watchlist_add = (VtnJalnelinFontIconV2)card_view.findViewById(R.id.icon_watchlist_add);
            mCardVH.icon_watchlist_remove = (VtnJalnelinFontIconV2)card_view.findViewById(R.id.icon_watchlist_remove);
            //EPG
            mCardVH.epg_hld_btn_share = card_view.findViewById(R.id.epg_hld_btn_share);
            mCardVH.epg_btn_share = card_view.findViewById(R.id.epg_btn_share);
            mCardVH.epg_label_share = (TextView)card_view.findViewById(R.id.epg_label_share);
            mCardVH.epg_hld_btn_watchlist_add = card_view.findViewById(R.id.epg_hld_btn_watchlist_add);
            mCardVH.epg_btn_watchlist_add = card_view.findViewById(R.id.epg_btn_watchlist_add);
            mCardVH.epg_watchlist_add_label = (TextView)card_view.findViewById(R.id.epg_watchlist_add_label);
            mCardVH.epg_hld_btn_watchlist_remove = card_view.findViewById(R.id.epg_hld_btn_watchlist_remove);
            mCardVH.epg_btn_watchlist_remove = card_view.findViewById(R.id.epg_btn_watchlist_remove);
            mCardVH.epg_watchlist_remove_label = (TextView)card_view.findViewById(R.id.epg_watchlist_remove_label);
            mCardVH.epg_hld_btn_group = card_view.findViewById(R.id.epg_hld_btn_group);
            mCardVH.epg_hld_btn_group_view = card_view.findViewById(R.id.epg_hld_btn_group_view);
            mCardVH.epg_hld_btn_action_live_chat = card_view.findViewById(R.id.epg_hld_btn_action_live_chat);
            mCardVH.epg_btn_action_live_chat = card_view.findViewById(R.id.epg_btn_action_live_chat);
            mCardVH.epg_label_action_live_chat = (TextView)card_view.findViewById(R.id.epg_label_action_live_chat);
            mCardVH.epg_icon_watchlist_add = (VtnJalnelinFontIconV2)card_view.findViewById(R.id.epg_icon_watchlist_add);
            mCardVH.epg_icon_watchlist_remove = (VtnJalnelinFontIconV2)card_view.findViewById(R.id.epg_icon_watchlist_remove);
            // Saving the holder as the tag is what lets the instanceof check above reuse it on the
            // next bind of this view.
            card_view.setTag(mCardVH);
        }

        // At this point the params still carry the gravity left by the previous bind; the
        // alignment block reapplies them with the current widget's values.
        mCardVH.hld_btn_group.setLayoutParams(mLinearLayoutParams);
        mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);

        // The over-line shows according to its meta, and its size and gravity come from
        // VtnHybridDetailsProperty for this widget.
        mCardVH.hld_over_line.setVisibility( mVtnHybridDetailWidget.metaOverLine().canShow() ? View.VISIBLE:View.GONE);
        mCardVH.over_line.setText(mVtnHybridDetailWidget.getOverLine());
        mCardVH.over_line.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_OverLine_TextSize(mVtnHybridDetailWidget));
        mCardVH.over_line.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_OverLineAlignment(mVtnHybridDetailWidget));

        // A heading takes precedence over the title: when the widget has one, both visibility and
        // text come from the heading meta and value.
        mCardVH.hld_title.setVisibility( getTitleVisibility(mVtnHybridDetailWidget) );
        mCardVH.title.setText( getTitleStr(mVtnHybridDetailWidget) );
        mCardVH.title.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Title_TextSize(mVtnHybridDetailWidget));
        mCardVH.title.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_TitleAlignment(mVtnHybridDetailWidget));

        // The holder follows the badges meta, while renderBadges separately hides the inner text
        // when no badge has a label.
        mCardVH.hld_badges.setVisibility( mVtnHybridDetailWidget.metaBadges().canShow() ? View.VISIBLE : View.GONE);
        renderBadges(mVtnHybridDetailWidget);

        // The description section title shows only for a non-empty label, and it reuses the
        // description text size and alignment.
        mCardVH.hld_desc_title.setVisibility(
                ! VtnUtils.isEmptyStr(
                        mVtnHybridDetailWidget.labels().section_title_for_description) ? View.VISIBLE : View.GONE);
        mCardVH.desc_title.setText(mVtnHybridDetailWidget.labels().section_title_for_description);
        mCardVH.desc_title.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Description_TextSize(mVtnHybridDetailWidget));
        mCardVH.desc_title.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_descriptionAlignment(mVtnHybridDetailWidget));

        mCardVH.hld_description.setVisibility( mVtnHybridDetailWidget.metaDescription().canShow() ? View.VISIBLE : View.GONE);
        // The description goes through VtnUtils.formatHTMLRaw, and LinkMovementMethod lets links
        // inside the formatted text respond to taps.
        mCardVH.description.setText(VtnUtils.formatHTMLRaw(mVtnHybridDetailWidget.getDescription()));
        mCardVH.description.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Description_TextSize(mVtnHybridDetailWidget));
        mCardVH.description.setMovementMethod(LinkMovementMethod.getInstance());
        mCardVH.description.setGravity(VtnHybridDetailsProperty.getHybridDetails_L1_descriptionAlignment(mVtnHybridDetailWidget));

        mCardVH.hld_content_tag.setVisibility( mVtnHybridDetailWidget.metaContentTags().canShow() ? View.VISIBLE : View.GONE);
        // renderContentTags rebuilds the tag grid from scratch on each bind, so tags from an
        // earlier widget never remain.
        renderContentTags(mVtnHybridDetailWidget);

        // With the light theme these three texts take the inverted-surface medium-emphasis colour.
        // Otherwise they keep the layout's colour, and no branch here sets it back once changed.
        if (VtnUtils.isLightThemeEnable(mContext)) {
            mCardVH.over_line.setTextColor(mContext.getResources().
                    getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mCardVH.badges.setTextColor(mContext.getResources().
                    getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mCardVH.description.setTextColor(mContext.getResources().
                    getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        }

        // Primary and secondary show/hide logic
        final boolean show_action_buttons = (
                mVtnHybridDetailWidget.metaActionButtonPrimary().canShow() &&
                        mVtnHybridDetailWidget.metaActionButtonSecondary().canShow() );

        // The paired primary and secondary buttons appear only when both metas allow them. With
        // the primary alone allowed, the single action button further down is used instead.
        mCardVH.hld_action_buttons.setVisibility(show_action_buttons ? View.VISIBLE : View.GONE);
        mCardVH.hld_btn_action_primary
                .setVisibility(show_action_buttons ? View.VISIBLE : View.GONE);
        mCardVH.btn_action_primary
                .setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonPrimary().getLabel()));
        // The click listener is a placeholder, and the real action runs from the wrapped touch
        // listener. Each inner listener returns false so the touch is not consumed, a pattern
        // repeated for every button in this class.
        mCardVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The nav URL is read when the touch happens, from the latest bound widget;
                // triggerAction drops a null URL.
                triggerAction(card_view, mVtnHybridDetailWidget.getPrimaryActionButton().getNavURL());
                return false;
            }
        }));

        mCardVH.hld_btn_action_secondary
                .setVisibility(show_action_buttons ? View.VISIBLE : View.GONE);

        mCardVH.btn_action_secondary
                .setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonSecondary().getLabel()));
        mCardVH.btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.btn_action_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerAction(card_view, mVtnHybridDetailWidget.getSecondaryActionButton().getNavURL());
                return false;
            }
        }));

        // The divider between the paired buttons uses the same both-allowed condition as the
        // buttons themselves.
        final boolean show_action_divider = (
                mVtnHybridDetailWidget.metaActionButtonPrimary().canShow() &&
                        mVtnHybridDetailWidget.metaActionButtonSecondary().canShow() );

        mCardVH.hld_btn_action_divider
                .setVisibility(show_action_divider ? View.VISIBLE : View.GONE);

        // Single action button
        boolean show_subscribe_button = ( mVtnHybridDetailWidget.
                metaActionButtonPrimary().
                canShow() );

        // The three cases are as follows. When both are allowed, this block changes nothing. When
        // only the primary is allowed, the single wide button is shown and bound to the primary
        // nav URL. Otherwise the single button is hidden, which includes the case where only the
        // secondary is allowed.
        boolean show_subscribe_button_tobig = ( mVtnHybridDetailWidget.
                metaActionButtonSecondary().
                canShow() );

        if (show_subscribe_button && show_subscribe_button_tobig){
        } else if(show_subscribe_button) {
            mCardVH.hld_action_button.setVisibility(View.VISIBLE);
            mCardVH.btn_action_button
                    .setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonPrimary().getLabel()));
            mCardVH.btn_action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_action_button.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    triggerAction(card_view, mVtnHybridDetailWidget.getPrimaryActionButton().getNavURL());
                    return false;
                }
            }));
        } else {
            mCardVH.hld_action_button.setVisibility(View.GONE);
        }

        // btn_count and text_length measure the secondary button row so the alignment block can
        // detect crowding. Each visible button adds one to the count and the length of its label
        // to the total.
        boolean btn_grp_visible = false;
        int btn_count = 0;
        int text_length = 0;
        //Trailer//
        boolean trailerButtonVisibility = false;
        // The trailer button counts toward the row with the length of its own label.
        if(mVtnHybridDetailWidget.metaActionTrailerPrimary().canShow()) {
            trailerButtonVisibility = mVtnHybridDetailWidget.metaActionTrailerPrimary().canShow();
            btn_count += 1;
            text_length += mVtnHybridDetailWidget.getActionTrailerPrimary().getLabel().length();
        }
        if (trailerButtonVisibility) btn_grp_visible = true;
        mCardVH.hld_btn_action_trailer
                .setVisibility(trailerButtonVisibility ? View.VISIBLE : View.GONE);
        // The label and listeners are set even when the trailer button is hidden, so a later
        // visibility change needs no rebinding.
        mCardVH.label_action_trailer.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionTrailerPrimary().getLabel()));
        mCardVH.btn_action_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());

        mCardVH.btn_action_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starting the player needs an Activity; from any other context the tap is only
                // logged.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    // No up-next data or widget is passed, and the resume argument is false, in
                    // contrast with the full-screen secondary button, which passes all three from
                    // the widget.
                    Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(
                            activity, mVtnHybridDetailWidget.getActionTrailerPrimary(), null, null, false);
                    activity.startActivity(intent);
                }else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }

                return false;
            }
        }));

        //Download//
        boolean download_visibility = false;
        // Download shows only when the video can be played and the download option is allowed; its
        // row length uses the localized download string.
        if (mVtnHybridDetailWidget.canPlayVideoYN()) {
            if (mVtnHybridDetailWidget.canShowDownloadOptionYN()) {
                download_visibility = true;
                btn_count += 1;
                text_length += mContext.getResources().getString(R.string.vstr_download).length();
            }
        }
        if (download_visibility) btn_grp_visible = true;
        mCardVH.hld_btn_download
                .setVisibility(download_visibility ? View.VISIBLE:View.GONE);
        mCardVH.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // triggerVideoDownload re-checks both download conditions, so a tap that arrives
                // after a rebind to a non-downloadable widget does nothing.
                triggerVideoDownload(card_view, mVtnHybridDetailWidget);
                return false;
            }
        }));
        // The progress loop starts only for a visible download button, keyed by the video id as a
        // string and writing into this holder's download label.
        if (download_visibility) {
            checkAndPollForVideoDownloadProgress(
                    new WeakReference<>(mCardVH.label_download),
                    String.valueOf(mVtnHybridDetailWidget.getVideoId())
            );
        }

        //Watchlist

        boolean watchlist_add_visibility = false;

        // Example: the widget reports the item as absent and the user taps add. mWatchAdd becomes
        // true, so the next bind computes add as hidden and the remove check below shows remove
        // before the widget's data catches up.
        if ( ! mWatchAdd ) {
            watchlist_add_visibility =  ! mVtnHybridDetailWidget.isInWatchlistYN();
        }

        // The name "Heart" switches both icons to the heart glyph and colours the remove icon with
        // the brand primary colour; any other name keeps the layout's icons. equals is called on
        // the icon name, so that name must be non-null.
        if(mVtnHybridDetailWidget.watchlist().add().icon().getIconName().equals("Heart"))
        {
            mCardVH.icon_watchlist_add.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);
            mCardVH.icon_watchlist_remove.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);
            mCardVH.icon_watchlist_remove.setTextColor(mContext.getResources().
                    getColor(com.jalnelin.render.lib.hybrid.R.color.vtss_brand_primary));
        }

        mCardVH.watchlist_add_label.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.addToWatchlistButton().getLabel()));
        mCardVH.hld_btn_watchlist_add.setVisibility(
                watchlist_add_visibility ? View.VISIBLE:View.GONE);

        mCardVH.btn_watchlist_add.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        // The touch reads the latest bound widget, and mWatchAdd is set before the request so a
        // rebind during the request keeps the swapped state.
        mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The buttons swap before the request is sent. onError swaps them back when the
                // request fails.
                mCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);

                mWatchAdd = true;

                addToWatchList(mVtnHybridDetailWidget);
                return false;
            }
        }));

        boolean watchlist_remove_visibility = false;
        // "Remove" can show only when "add" is hidden and the item was added here or the widget
        // reports it as in the watchlist, so at most one of the two buttons is visible.
        if (!watchlist_add_visibility && (mWatchAdd || mVtnHybridDetailWidget.isInWatchlistYN())) {
            watchlist_remove_visibility= true;
        }

        // Forces remove to hidden whenever add is visible.
        watchlist_remove_visibility = watchlist_add_visibility ? false :
                watchlist_remove_visibility;

        mCardVH.watchlist_remove_label.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.deleteFromWatchlistButton().getLabel()));
        mCardVH.hld_btn_watchlist_remove.setVisibility(
                watchlist_remove_visibility ? View.VISIBLE:View.GONE
        );
        mCardVH.btn_watchlist_remove.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        // Removing swaps the buttons back and clears mWatchAdd before deleteFromWatchList sends
        // its request.
        mCardVH.btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);


                mWatchAdd = false;


                deleteFromWatchList(mVtnHybridDetailWidget);
                return false;
            }
        }));

        // When the widget carries the meta flag, it decides in place of canShowWatchListButtonYN.
        // A signed-out user gets neither button whatever the flags say.
        boolean watchList_visibility = mVtnHybridDetailWidget.canShowWatchListButtonYN();
        if (mVtnHybridDetailWidget.hasMetaCanShowWatchList()) {
            watchList_visibility = mVtnHybridDetailWidget.watchListYN().canShow();
        }

        if (watchList_visibility && new VtnUserProfile(mContext).isAuth()) {
            if (watchList_visibility) {
                btn_count += 1;
                // One watchlist slot is counted however the buttons are set, measured by the
                // remove label's length.
                text_length += mVtnHybridDetailWidget.deleteFromWatchlistButton().getLabel().length();
            }
        } else {
            mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardVH.hld_btn_watchlist_add.setVisibility(View.GONE);
            watchList_visibility = false;
        }
        if (watchList_visibility) btn_grp_visible = true;
        boolean shareButtonVisibility = false;
        // Share counts with the length of the localized share string, and its tap builds the text
        // in triggerShareAction.
        if (mVtnHybridDetailWidget.canShowShareButtonYN()) {
            shareButtonVisibility = true;
            btn_count += 1;
            text_length += mContext.getResources().getString(R.string.vstr_share).length();
        }
        if (shareButtonVisibility) btn_grp_visible = true;

        mCardVH.hld_btn_share.setVisibility(shareButtonVisibility ? View.VISIBLE:View.GONE);
        mCardVH.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerShareAction(card_view, mVtnHybridDetailWidget);
                return false;
            }
        }));

        boolean live_chat_visibility  = false;
        // Live chat counts with its own label length, and its tap passes control to the subclass.
        if(mVtnHybridDetailWidget.metaLiveChat().canShow()) {
            live_chat_visibility = mVtnHybridDetailWidget.metaLiveChat().canShow();
            btn_count += 1;
            text_length += mVtnHybridDetailWidget.getLiveChat().getLabel().length();
        }
        if (live_chat_visibility) btn_grp_visible =true;

        mCardVH.hld_btn_action_live_chat
                .setVisibility(live_chat_visibility ? View.VISIBLE:View.GONE);

        mCardVH.label_action_live_chat.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getLiveChat().getLabel()));
        mCardVH.btn_action_live_chat.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_action_live_chat.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The item captured from this bind is passed, rather than the field, so each
                // listener reports the widget it was bound with.
                Object targetObject = item;
                fireOnVtnLiveChatBtnClicked(v, targetObject, null);
                return false;
            }
        }));

        // Gravity is written into the shared params objects and then set on the views again so the
        // change takes effect. Any exception in this block is rethrown wrapped in a
        // RuntimeException.
        try {
            if(mLinearLayoutParams != null && mFrameLayoutParams != null){
                mLinearLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_ButtonGroupAlignment(mVtnHybridDetailWidget);
                mFrameLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_ButtonGroupAlignment(mVtnHybridDetailWidget);
                mCardVH.hld_btn_group.setLayoutParams(mLinearLayoutParams);
                mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);
            }
            // Four buttons with long labels don't fit centered; align them to the start
            if(btn_count == 4 && text_length > 35){
                if(mFrameLayoutParams != null) {
                    mFrameLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    mCardVH.hld_btn_group_view.setLayoutParams(mFrameLayoutParams);
                }
            }
            // Example: trailer, download, watchlist and share with labels totalling 36 characters
            // give btn_count 4 and text_length 36, so both params switch to start with vertical
            // centring. Three buttons, or a total of exactly 35, keep the configured alignment.
            if(btn_count == 4 && text_length > 35){
                if(mLinearLayoutParams != null) {
                    mLinearLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    mCardVH.hld_btn_group.setLayoutParams(mLinearLayoutParams);
                }
            }
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The row shows when at least one of trailer, download, watchlist, share or live chat is
        // visible.
        final boolean show_btn_group = btn_grp_visible;
        mCardVH.hld_btn_group
                .setVisibility(show_btn_group ? View.VISIBLE:View.GONE);


        //HLD
        boolean canPlayVideo = mVtnHybridDetailWidget.canPlayVideoYN();

        // The full-screen group shows when either of its buttons is allowed.
        boolean show_action_full_screen_btn_group = false;

        if ( mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow()   ||
                mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow() ) {

            show_action_full_screen_btn_group = true;
        }


        // The full-screen divider is computed as needing both buttons.
        boolean show_action_full_screen_divider = false;

        if ( mVtnHybridDetailWidget.metaActionFullScreenVideoPrimary().canShow() &&
                mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow() ) {

            show_action_full_screen_divider = true;
        }

        mCardVH.hld_full_screen_btn_group
                .setVisibility( show_action_full_screen_btn_group ? View.VISIBLE:View.GONE);

        mCardVH.hld_divider_full_screen_action
                .setVisibility( show_action_full_screen_divider ? View.VISIBLE:View.GONE);

        //PRI
        mCardVH.hld_btn_full_screen_action_primary.setVisibility(
                mVtnHybridDetailWidget.
                        metaActionFullScreenVideoPrimary().
                        canShow() ? View.VISIBLE:View.GONE);
        mCardVH.btn_full_screen_action_primary
                .setText(VtnUtils.formatHTML(
                        mVtnHybridDetailWidget.
                                getActionFullScreenVideoPrimary().getLabel()));
        mCardVH.btn_full_screen_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The primary full-screen button delegates entirely to the subclass's start-over handler.
        mCardVH.btn_full_screen_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnStartOverBtnClicked();
                return false;
            }
        }));

        //SEC
        final boolean show_action_full_screen_button_secondary =
                mVtnHybridDetailWidget.metaActionFullScreenVideoSecondary().canShow() ;

        mCardVH.hld_divider_full_screen_action
                .setVisibility(! show_action_full_screen_button_secondary? View.GONE:View.VISIBLE );

        // The secondary full-screen button follows its own meta, independently of the primary.
        mCardVH.hld_btn_full_screen_action_secondary
                .setVisibility( ! show_action_full_screen_button_secondary? View.GONE:View.VISIBLE );
        mCardVH.btn_full_screen_action_secondary
                .setText(VtnUtils.formatHTML(
                        mVtnHybridDetailWidget.
                                getActionFullScreenVideoSecondary().getLabel()));
        mCardVH.btn_full_screen_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_full_screen_action_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Playback needs an Activity. The intent carries the widget's up-next data, the
                // widget itself and the secondary action's resume flag, and the PiP check decides
                // which player builds it.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    final VtnUpNextData vtnUpNextData =
                            mVtnHybridDetailWidget.getVtnUpNextData();
                    Intent intent = null;
                    // Use the picture-in-picture player when PiP mode is enabled
                    if (VtnPipModeUtils.isPipModeEnabled(mContext)) {
                        intent =
                                BaseVideoPiPPlayerActivityImpl.buildIntentForTrailerVideoPlayer(
                                        activity,
                                        mVtnHybridDetailWidget.
                                                getActionFullScreenVideoSecondary(),
                                        vtnUpNextData,
                                        mVtnHybridDetailWidget,
                                        mVtnHybridDetailWidget.
                                                getActionFullScreenVideoSecondary().
                                                canResumeVideo());
                    }
                    else {
                        intent =
                                BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(
                                        activity,
                                        mVtnHybridDetailWidget.getActionFullScreenVideoSecondary(),
                                        vtnUpNextData,
                                        mVtnHybridDetailWidget,
                                        mVtnHybridDetailWidget.
                                                getActionFullScreenVideoSecondary().
                                                canResumeVideo());
                    }
                    activity.startActivity(intent);
                }else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));

        // The expand and collapse labels are set on every bind, even when the info-by-section area
        // is hidden.
        mCardVH.hld_info_by_section
                .setVisibility(mVtnHybridDetailWidget.metaInfoBySection().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.label_action_show_more.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().expansion_panel_expand_text));
        mCardVH.label_action_show_less.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.labels().expansion_panel_collapse_text));
        // Rendering uses the current mCanShowLess, so a rebind keeps the user's expanded or
        // collapsed choice. The person area is rendered after it.
        renderInfoBySections(mVtnHybridDetailWidget);
        renderPersonBySection(mVtnHybridDetailWidget);

        // Show more/less is offered only when enabled by resource and there is more than one section
        final boolean showInfoSectionShowHideContainers = (mVtnHybridDetailWidget.
                metaInfoBySection().
                canShow() &&
                (mVtnHybridDetailWidget.getInfoBySections().size() > 1) && mContext.getResources().getBoolean(R.bool.vtn_hybrid_detail_info_by_section_know_more_visibility));

        // Example: with the meta allowing it, the resource flag on and three sections, the control
        // shows. With a single section it stays hidden, because collapsing to one entry would
        // change nothing.
        mCardVH.hld_action_show_more_less.setVisibility(showInfoSectionShowHideContainers ? View.VISIBLE : View.GONE);

        // "Show more" appears while collapsed and "show less" while expanded, so at most one of
        // the pair is visible.
        mCardVH.action_show_more.setVisibility(showInfoSectionShowHideContainers && mCanShowLess ? View.VISIBLE : View.GONE);
        mCardVH.action_show_more.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.action_show_more.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Expanding clears the flag, swaps the two controls and re-renders so every
                // section is listed.
                mCanShowLess = false;
                toggleShowMoreShowLess(mCanShowLess);
                renderInfoBySections(mVtnHybridDetailWidget);
                return false;
            }
        }));

        mCardVH.action_show_less.setVisibility(showInfoSectionShowHideContainers && ! mCanShowLess ? View.VISIBLE : View.GONE);
        mCardVH.action_show_less.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.action_show_less.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Collapsing sets the flag again and re-renders, which cuts the list back to its
                // first section.
                mCanShowLess = true;
                toggleShowMoreShowLess(mCanShowLess);
                renderInfoBySections(mVtnHybridDetailWidget);

                return false;
            }
        }));

        // Publishes a static hook that hides the primary, secondary and single action buttons of
        // the most recently bound card. Each bind replaces the hook, and the hook holds this
        // renderer's view holder only weakly.
        VtnEpgUtils.mRunnableForHideActionButtonOnDetailsPage =
                buildHideActionButtonsHook(new WeakReference<>(mCardVH));
    }

    /**
     * Being static, the returned runnable refers to no renderer, only the weak holder reference;
     * once the holder is collected, running the hook does nothing. It hides the same four views
     * that updateHybridDetailsWidgetOnEpgChange hides.
     */
    private static Runnable buildHideActionButtonsHook(
            final WeakReference<VtnHybridDetailCardL1BaseVH> holderRef) {
        return new Runnable() {
            @Override
            public void run() {
                VtnHybridDetailCardL1BaseVH holder = holderRef.get();
                if (holder == null) return;
                holder.hld_action_button.setVisibility(View.GONE);
                holder.hld_btn_action_primary
                        .setVisibility(View.GONE);
                holder.hld_btn_action_secondary
                        .setVisibility(View.GONE);
                holder.hld_btn_action_divider
                        .setVisibility(View.GONE);
            }
        };
    }

    /**
     * Both person slots are hidden first. One slot is then shown, top or bottom according to
     * canShowPersonByCardOnTop, only when the person meta exists and allows showing. A missing
     * meta leaves both hidden.
     */
    private void renderPersonBySection(VtnHybridDetailWidget hybridDetailWidget) {
        if ( mCardVH == null ) return;
        if ( hybridDetailWidget == null ) return;
        mCardVH.hld_person_by_section_on_top.setVisibility(View.GONE);
        mCardVH.hld_person_by_section_on_bottom.setVisibility(View.GONE);
        if ( hybridDetailWidget.getMetaPersonBySection() == null ) return;

        boolean canShow = hybridDetailWidget.metaPersonBySection().canShow();
        boolean isOnTop = hybridDetailWidget.canShowPersonByCardOnTop();
        if ( canShow ) {
            if ( isOnTop ) {
                mCardVH.hld_person_by_section_on_top.setVisibility(View.VISIBLE);
                mCardVH.hld_person_by_section_on_bottom.setVisibility(View.GONE);
                renderPersonBySectionOnTop(hybridDetailWidget);
            } else {
                mCardVH.hld_person_by_section_on_top.setVisibility(View.GONE);
                mCardVH.hld_person_by_section_on_bottom.setVisibility(View.VISIBLE);
                renderPersonBySectionOnBottom(hybridDetailWidget);
            }
        }
    }

    /**
     * Loads the 1:1 poster with Glide using the card's rounding options. The section title and the
     * view-profile action each show only for a non-empty label. This bottom variant sets the
     * view-profile text directly, while the top variant passes it through formatHTMLRaw.
     */
    private void renderPersonBySectionOnBottom(VtnHybridDetailWidget hybridDetailWidget) {
        if ( mCardVH == null ) return;
        if ( hybridDetailWidget == null ) return;
        if ( hybridDetailWidget.getMetaPersonBySection() == null ) return;

        final String cover = hybridDetailWidget.getPersonBySection().getPosterURL_r1x1();
        Glide.with(mContext).load(cover).apply(getImageRequestOptions()).into(mCardVH.person_image_bottom);
        mCardVH.bottom_person_by_section_title.setVisibility(((VtnUtils.isEmptyStr(hybridDetailWidget.labels().person_by_section_title)) ? View.GONE : View.VISIBLE ));
        mCardVH.bottom_person_by_section_title.setText(VtnUtils.formatHTML(hybridDetailWidget.labels().person_by_section_title));
        mCardVH.person_title_bottom.setText(VtnUtils.formatHTML( hybridDetailWidget.getPersonBySection().getTitle() ));
        mCardVH.person_bottom_card_action.setVisibility(((VtnUtils.isEmptyStr(hybridDetailWidget.labels().view_profile)) ? View.GONE : View.VISIBLE ));
        mCardVH.person_bottom_card_action.setText(hybridDetailWidget.labels().view_profile);
        mCardVH.person_bottom_card_action.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.person_bottom_card_action.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A person without actions ignores the tap. Otherwise only a non-null primary
                // button that is a nav URL is passed to fireOnVtnCardClicked, with its own URL
                // params.
                if ( ! hybridDetailWidget.getPersonBySection().hasActions() ) return false;

                VtnNodeUrl actionButton = hybridDetailWidget.getPersonBySection().getActionButtonPrimary();
                if (actionButton != null && actionButton.isNavUrl()) {
                    fireOnVtnCardClicked(v, actionButton, actionButton.getUrlParams());
                }
                return false;
            }
        }));
    }

    private void renderPersonBySectionOnTop(VtnHybridDetailWidget hybridDetailWidget) {
        if ( mCardVH == null ) return;
        if ( hybridDetailWidget == null ) return;
        if ( hybridDetailWidget.getMetaPersonBySection() == null ) return;

        final String cover = hybridDetailWidget.getPersonBySection().getPosterURL_r1x1();
        // The top slot mirrors the bottom one, using the top image, title and action views.
        Glide.with(mContext).load(cover).apply(getImageRequestOptions()).into(mCardVH.person_image_top);
        mCardVH.top_person_by_section_title.setVisibility(((VtnUtils.isEmptyStr(hybridDetailWidget.labels().person_by_section_title)) ? View.GONE : View.VISIBLE ));
        mCardVH.top_person_by_section_title.setText(VtnUtils.formatHTML(hybridDetailWidget.labels().person_by_section_title));
        mCardVH.person_title_top.setText(VtnUtils.formatHTML( hybridDetailWidget.getPersonBySection().getTitle() ));
        mCardVH.person_top_card_action.setVisibility(((VtnUtils.isEmptyStr(hybridDetailWidget.labels().view_profile)) ? View.GONE : View.VISIBLE ));
        mCardVH.person_top_card_action.setText(VtnUtils.formatHTMLRaw(hybridDetailWidget.labels().view_profile));
        mCardVH.person_top_card_action.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.person_top_card_action.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( ! hybridDetailWidget.getPersonBySection().hasActions() ) return false;

                VtnNodeUrl actionButton = hybridDetailWidget.getPersonBySection().getActionButtonPrimary();
                if (actionButton != null && actionButton.isNavUrl()) {
                    fireOnVtnCardClicked(v, actionButton, actionButton.getUrlParams());
                }
                return false;
            }
        }));
    }

    /**
     * Rebuilds the section grid and the list of description views from the widget. Example: with
     * the resource flag on and four sections, a collapsed state renders one item and an expanded
     * state renders four. With the flag off, all four are rendered whatever the state. An empty
     * list adds nothing.
     */
    private void renderInfoBySections(VtnHybridDetailWidget hybridDetailWidget) {
        if(mCardVH == null) return;
        if (hybridDetailWidget == null) return;

        mCardVH.info_by_section_grid_layout.removeAllViews();
        infoBySectionView.clear();
        List<VtnNodeInfoBySection> info_by_sections = hybridDetailWidget.getInfoBySections();
        if(hybridDetailWidget.getInfoBySections().size() > 0) {
            if(mContext.getResources().getBoolean(R.bool.vtn_hybrid_detail_info_by_section_know_more_visibility)){
                mSize = mCanShowLess ? 1 :  info_by_sections.size();
            }else{
                mSize = hybridDetailWidget.getInfoBySections().size();
            }
            if (info_by_sections == null) { return; }
            View line_item_view = null;
            // An entry for which getInfoBySectionLineItemView returns null is skipped, so the grid
            // can end up with fewer children than mSize.
            for(int idx=0; idx< mSize; idx++) {
                line_item_view =
                        getInfoBySectionLineItemView(info_by_sections.get(idx), hybridDetailWidget);
                if(line_item_view!=null) {
                    mCardVH.info_by_section_grid_layout.addView(line_item_view);
                }
            }
        }
    }

    /**
     * Inflates one line item without attaching it and fills the title, description and primary
     * button from the section and its metas. The description view is registered in
     * infoBySectionView even when it ends up hidden.
     */
    private View getInfoBySectionLineItemView(
            VtnNodeInfoBySection info_by_section,
            VtnHybridDetailWidget hybridDetailWidget) {

        if(mCardVH == null ) return null;
        if (hybridDetailWidget == null) return null;
        if (info_by_section==null) return null;

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final int layout_id = R.layout.vtn_info_by_section_line_item;
        final GridLayout container = mCardVH.info_by_section_grid_layout;

        final View line_item_view = inflater.inflate(layout_id, container, false);

        mInfoBySectionLineItemLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        TextView tv_title = line_item_view.findViewById(R.id.title);
        TextView tv_description = line_item_view.findViewById(R.id.description);
        // Items are registered in creation order, so index 0 is the first section's description,
        // which updateHybridDetailsWidgetOnEpgChange may overwrite.
        infoBySectionView.add(tv_description);

        View action_button_primary_container = line_item_view.findViewById(R.id.hld_btn_action_primary);
        Button action_button_primary = (Button) line_item_view.findViewById(R.id.btn_action_primary);

        tv_title.setVisibility(getInfoBySectionTitleVisibility(info_by_section));
        tv_title.setText(VtnUtils.formatHTML(info_by_section.getTitle()));
        tv_title.setTextSize(getInfoBySectionTitleTextSize(info_by_section));

        tv_description.setVisibility(getInfoBySectionDescriptionVisibility(info_by_section));
        tv_description.setText(VtnUtils.formatHTMLRaw(info_by_section.getDescription()));
        tv_description.setTextSize(getInfoBySectionDescriptionTextSize(info_by_section));
        tv_description.setMovementMethod(LinkMovementMethod.getInstance());

        action_button_primary_container .setVisibility(!info_by_section.metaActionButtonPrimary().canShow() ? View.GONE : View.VISIBLE);
        action_button_primary.setGravity(getInfoBySectionActionButtonPrimaryAlignment(info_by_section));
        // The button text is set from the primary label even when its container is hidden.
        action_button_primary.setText(VtnUtils.formatHTML(info_by_section.getActionButtonPrimary().getLabel()));
        action_button_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        action_button_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // External links open in a browser, others navigate in the app
                if (info_by_section.getActionButtonPrimary().isExtNavUrlButton() == true) {

                    triggerToOpenExtNavURLPage(info_by_section);

                } else {

                    // For in-app navigation, the line item view is passed as the clicked view,
                    // with the nav URL node and its params.
                    fireOnVtnCardClicked(line_item_view, info_by_section.getActionButtonPrimary().getNavURL(),  info_by_section.getActionButtonPrimary().getNavURL().getUrlParams());
                }
                return false;
            }
        }));

        // Each item gets fresh WRAP_CONTENT params whose gravity follows the button's alignment
        // meta. For example, "right" gives CENTER_VERTICAL with RIGHT.
        if ( this.mInfoBySectionLineItemLinearLayoutParams != null ) {
            this.mInfoBySectionLineItemLinearLayoutParams.gravity = getInfoBySectionActionButtonPrimaryAlignment(info_by_section);
            action_button_primary_container.setLayoutParams( this.mInfoBySectionLineItemLinearLayoutParams );
        }

        return line_item_view;
    }

    /**
     * A title shows only when its meta allows it and the text is non-empty; a null section is
     * hidden.
     */
    private int getInfoBySectionTitleVisibility(VtnNodeInfoBySection info_by_section) {
        if ( info_by_section == null ) {
            return View.GONE;
        } else {
            return ( info_by_section.metaTitle().canShow() && ( ! VtnUtils.isEmptyStr(info_by_section.getTitle()) ) ) ? View.VISIBLE : View.GONE;
        }
    }

    /**
     * A description follows the same rule as the title: its meta must allow it and its text must
     * be non-empty.
     */
    private int getInfoBySectionDescriptionVisibility(VtnNodeInfoBySection info_by_section) {
        if ( info_by_section == null ) {
            return View.GONE;
        } else {
            return ( info_by_section.metaDescription().canShow() && ( ! VtnUtils.isEmptyStr(info_by_section.getDescription()) ) ) ? View.VISIBLE : View.GONE;
        }
    }

    /**
     * Maps the meta size name to sp: "sm" gives 12, "lg" gives 16, and any other value gives 14,
     * as does a null section. The meta's textSize must be non-null, since switching on a null
     * String throws NullPointerException.
     */
    public static int getInfoBySectionTitleTextSize(VtnNodeInfoBySection info_by_section) {
        if( info_by_section == null ) { return 14;}
        final String textSize = info_by_section.metaTitle().textSize();
        switch (textSize) {
            case "sm":
                return 12;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    /**
     * Uses the same 12/14/16 mapping, taken from the description meta.
     */
    public static int getInfoBySectionDescriptionTextSize(VtnNodeInfoBySection info_by_section) {
        if( info_by_section == null ) { return 14;}
        final String textSize = info_by_section.metaDescription().textSize();
        switch (textSize) {
            case "sm":
                return 12;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    /**
     * "left" gives CENTER_VERTICAL with LEFT, "right" gives CENTER_VERTICAL with RIGHT, and
     * anything else, including a null section, gives CENTER. These are absolute sides, so
     * right-to-left layouts do not mirror them.
     */
    public static int getInfoBySectionActionButtonPrimaryAlignment(VtnNodeInfoBySection info_by_section) {
        if( info_by_section == null ) { return Gravity.CENTER; }
        final String textAlignment = info_by_section.metaActionButtonPrimary().alignment();
        switch (textAlignment) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;

            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;

            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Uses the heading meta when a heading exists and the title meta otherwise; a null widget is
     * hidden.
     */
    private int getTitleVisibility(VtnHybridDetailWidget hybridDetailWidget) {
        if ( hybridDetailWidget == null ) return View.GONE;
        if ( hybridDetailWidget.hasHeading() ) {
            return  hybridDetailWidget.metaHeading().canShow() ? View.VISIBLE:View.GONE;
        }
        return hybridDetailWidget.metaTitle().canShow() ? View.VISIBLE:View.GONE;
    }

    /**
     * Returns the heading when present and the title otherwise, passed through formatHTML, or an
     * empty string for a null widget.
     */
    private String getTitleStr(VtnHybridDetailWidget hybridDetailWidget) {
        if ( hybridDetailWidget == null ) return "";
        return VtnUtils.formatHTML(hybridDetailWidget.hasHeading() ?
                        hybridDetailWidget.getHeading() :
                        hybridDetailWidget.getTitle());
    }

    /**
     * Joins the non-empty badge labels with the chosen separator. For example, labels "A", "" and
     * "B" give "A&nbsp;•&nbsp;B", since the empty label adds no text and no separator.
     */
    private void renderBadges(VtnHybridDetailWidget hybridDetailWidget) {
        if (mCardVH == null) return;
        if (hybridDetailWidget == null) return;
        String badges_str = "";

        // A null badge list leaves the joined text empty, which hides the badges text below.
        List<VtnNodeBadges> badges_list = hybridDetailWidget.getBadges();
        if (badges_list != null ) {
            for (int idx = 0; idx < badges_list.size(); idx++) {
                String blis = getBadgesLineItemStr(badges_list.get(idx));
                if (!VtnUtils.isEmptyStr(blis)) {
                    if (!VtnUtils.isEmptyStr(badges_str)) {
                        badges_str += getBadgesLineItemSeparator(hybridDetailWidget);
                    }
                    badges_str += blis;
                }
            }
        }

        mBadgesLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The text hides when no badge contributed a label, while the holder's visibility was
        // already set from the meta by the caller.
        mCardVH.badges.setVisibility(VtnUtils.isEmptyStr(badges_str) ? View.GONE : View.VISIBLE);
        mCardVH.badges.setText(VtnUtils.formatHTMLRaw(badges_str));
        mCardVH.badges.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Badges_TextSize(hybridDetailWidget));

        if ( this.mBadgesLinearLayoutParams != null ) {
            this.mBadgesLinearLayoutParams.gravity = VtnHybridDetailsProperty.getHybridDetails_L1_BadgesAlignment(hybridDetailWidget);
            mCardVH.hld_badges.setLayoutParams( this.mBadgesLinearLayoutParams );
        }
    }

    /**
     * "hyphen" selects a hyphen and any other value selects a bullet, each framed by
     * non-breaking-space entities. The meta's separator must be non-null for the String switch.
     */
    private String getBadgesLineItemSeparator(VtnHybridDetailWidget hybridDetailWidget) {
        if ( mCardVH == null ) return null;
        final String hyphen = "&nbsp;" + "-" + "&nbsp;";
        final String bullet = "&nbsp;" +  "\u2022" + "&nbsp;";
        final String type = hybridDetailWidget.metaBadges().separator();
        switch (type) {
            case "hyphen":
                return hyphen;

            default:
                return bullet;
        }
    }

    /**
     * Yields an empty string for a null badge or an empty label, which makes renderBadges skip
     * that badge along with its separator.
     */
    private String getBadgesLineItemStr(VtnNodeBadges badges) {
        if (badges==null) return  "";
        String str = "";
        final String blabel = badges.getLabel();
        if (VtnUtils.isEmptyStr(blabel)) {return str;}

        str = "" + blabel;
        return str;
    }

    /**
     * Clears the grid, then adds one line item per tag in list order. Null tags yield no view, and
     * a null list leaves the grid empty.
     */
    private void renderContentTags(VtnHybridDetailWidget hybridDetailWidget) {
        if(mCardVH == null) return;
        if (hybridDetailWidget == null) return;

        mCardVH.content_tag_grid_layout.removeAllViews();

        List<VtnNodeContentTag> tags = hybridDetailWidget.getContentTags();
        if (tags==null) {return;}

        View content_tag_line_item_view = null;
        for(int idx=0; idx<tags.size(); idx++) {

            if(mCardVH.content_tag_grid_layout.getChildAt(idx)==null) {
                content_tag_line_item_view = getContentTagLineItemView(tags.get(idx));
                if(content_tag_line_item_view!=null) {
                    mCardVH.content_tag_grid_layout.addView(content_tag_line_item_view);
                }
            }
        }
    }

    private View getContentTagLineItemView(VtnNodeContentTag nodeContentTag) {
        if(mCardVH == null) return null;
        if (nodeContentTag==null) return null;

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final int layout_id = R.layout.vtn_content_tag_line_item;
        final GridLayout container = mCardVH.content_tag_grid_layout;

        // Inflated against the grid for its layout params but not attached; renderContentTags adds
        // it.
        final View line_item_view = inflater.inflate(layout_id, container, false);
        TextView tv_content_tag = line_item_view.findViewById(R.id.content_tag);
        tv_content_tag.setText(getContentTagLineItemStr(nodeContentTag));
        return line_item_view;
    }

    /**
     * Example: label "Genre" and value "Drama" give formatHTML("Genre") + ": " +
     * formatHTML("Drama"). A label alone gives just the label, a value alone gives just the value,
     * and two empty parts give an empty string.
     */
    private String getContentTagLineItemStr(VtnNodeContentTag nodeContentTag) {
        if (nodeContentTag==null) return  "";
        String str = "";

        String label = nodeContentTag.getLabel();
        String value = nodeContentTag.getValue();

        if (! VtnUtils.isEmptyStr(label)) {
            str += VtnUtils.formatHTML(label);
        }

        if (! VtnUtils.isEmptyStr(value)) {
            if (! VtnUtils.isEmptyStr(label)) {
                str += ": ";
            }
            str += VtnUtils.formatHTML(value);
        }
        return str;
    }

    /**
     * Sends the URL node and its params to fireOnVtnCardClicked, ignoring a null node.
     */
    private void triggerAction(View lineItemView, VtnNodeUrl urlNode) {
        if (urlNode == null) return ;
        fireOnVtnCardClicked(lineItemView, urlNode, urlNode.getUrlParams());
    }

    /**
     * The radius dimension is truncated to whole pixels, so 8.6 becomes 8. A radius of 0 applies
     * no transform. Otherwise the image is centre-cropped or fitted, as the resource flag selects,
     * before the corners are rounded.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {

        int radius = (int) mContext.getResources().getDimension(
                R.dimen.vtn_card_background_radius);

        RequestOptions options = new RequestOptions();
        if (radius>0) {
            if(mContext.getResources().getBoolean(
                    R.bool.vtn_grid_card_center_crop)) {
                options.transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                options.transform(new FitCenter(), new RoundedCorners(radius));
            }
        }
        return options;
    }

    /**
     * Sends the add request only when the widget has an add button with a non-empty data URL. On
     * success, the server's message is toasted, the home page state is invalidated and the user's
     * watchlist is refreshed.
     */
    private void addToWatchList(VtnHybridDetailWidget hybridDetailWidget) {
        if (hybridDetailWidget == null ) return;
        if ( ! hybridDetailWidget.addToWatchlistButtonYN() ) { return; }
        if ( VtnUtils.isEmptyStr(
                hybridDetailWidget.addToWatchlistButton().getDataURL()) ) { return; }

        // The video id is stored locally before the request is sent. onError withdraws it and
        // restores the buttons when the request fails.
        VtnWatchListUtils.addWatchListVideoId(mContext, hybridDetailWidget.getVideoId());
        VtnLog.trace("ID: " + String.valueOf(hybridDetailWidget.getVideoId()));
        VtnLog.trace("PARAMS: " + hybridDetailWidget.addToWatchlistButton().getUrlParams());
        VtnLog.trace("URL: " + hybridDetailWidget.addToWatchlistButton().getDataURL());
        VtnApiAddToWatchlist api = new VtnApiAddToWatchlist(mContext){
            @Override
            protected void onError() {
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, hybridDetailWidget.getVideoId());
                mWatchAdd = false;
                mCardVH.hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardVH.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onResult(JSONObject result) {
                if (result==null) return;
                // The success flag and message are read from the JSON object under "response"; a
                // null result is ignored.
                VtnPageData vtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (vtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext,
                            vtnPageData.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        };
        api.setVideoId(
                String.valueOf(hybridDetailWidget.getVideoId()));
        api.setUrlParams_2(hybridDetailWidget.addToWatchlistButton().getUrlParams());
        api.fetch(hybridDetailWidget.addToWatchlistButton().getDataURL());
    }

    /**
     * Sends the delete request only when the widget has a delete button with a non-empty data URL.
     * The local removal is recorded before the request, and a successful response follows the same
     * toast, invalidate and refresh steps as adding.
     */
    private void deleteFromWatchList(VtnHybridDetailWidget hybridDetailWidget) {
        if (hybridDetailWidget == null ) return;
        if ( ! hybridDetailWidget.deleteFromWatchlistButtonYN() ) { return; }
        if ( VtnUtils.isEmptyStr(
                hybridDetailWidget.deleteFromWatchlistButton().getDataURL()) ) { return; }

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, hybridDetailWidget.getVideoId());
        VtnApiDeleteFromWatchlist api = new VtnApiDeleteFromWatchlist(mContext){
            @Override
            protected void onError() {
                return;
            }
            @Override
            protected void onResult(JSONObject result) {
                if (result==null) return;
                VtnPageData vtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (vtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext,
                            vtnPageData.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        };
        api.setVideoId(
                String.valueOf(hybridDetailWidget.getVideoId()));

        api.setUrlParams_2(hybridDetailWidget.deleteFromWatchlistButton().getUrlParams());
        api.fetch(hybridDetailWidget.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Asks VtnActivityManager to invalidate the home page state so that it reloads with the
     * changed watchlist.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Checks are applied in order. First the video must be playable and downloadable. Next comes
     * detection of an existing download, then the network check, then the offline count limit, and
     * then free storage. If all pass, a bitrate dialog opens and the download starts from there.
     */
    private void triggerVideoDownload(View view, VtnHybridDetailWidget mVtnHybridDetailsWidget) {

        if (!mVtnHybridDetailsWidget.canPlayVideoYN()) return;
        if (!mVtnHybridDetailsWidget.canShowDownloadOptionYN()) return;

        long download_id =
                VtnDownloadUtils.getDownloadId(
                        mContext, String.valueOf(mVtnHybridDetailsWidget.getVideoId()));

        VtnNodeOfflineVideo offlineVideoNodeByVideoId =
                VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext,
                        String.valueOf(mVtnHybridDetailsWidget.getVideoId()));

        boolean downloadInProgress  = false;

        // Without a stored offline node, no download counts as in progress. With one, HLS
        // downloads and MP4 downloads run through the service are retried and treated as in
        // progress.
        if (offlineVideoNodeByVideoId != null) {

            if (offlineVideoNodeByVideoId.getVtnVideoMetaWidget().isHlsDownloadType()) {

                VtnDownloadUtils.checkAndRetryVideoDownload(
                        mContext,
                        String.valueOf(mVtnHybridDetailsWidget.getVideoId())
                );

                downloadInProgress = true;

            } else {

                if (VtnDownloadUtils.isMp4DwViaServiceEnabled()) {

                    VtnDownloadUtils.checkAndRetryVideoDownload(
                            mContext,
                            String.valueOf(mVtnHybridDetailsWidget.getVideoId())
                    );

                    downloadInProgress = true;

                } else { //MP4

                    // For other MP4 downloads, only a positive stored id that VtnDownloadUtils
                    // reports as active counts as in progress.
                    if ((download_id > 0) &&
                            VtnDownloadUtils.
                                    isActiveDownloadId(
                                            mContext, download_id)) {
                        downloadInProgress = true;
                    }
                }
            }
        }

        if (downloadInProgress) {

            // offlineVideoNodeByVideoId is non-null here, because downloadInProgress becomes true
            // only inside the non-null branch. Either message is followed by opening the offline
            // video list.
            String toast_msg =
                    "COMPLETED".equals(
                            offlineVideoNodeByVideoId.getStatus()) ?
                            "Already downloaded" : "Download in progress";
            Toast.makeText(mContext,
                    toast_msg, Toast.LENGTH_SHORT).show();

            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
            return;
        }

        if (! VtnUtils.isNetworkAvailable(mContext)) {

            Toast.makeText(mContext,
                    R.string.vstr_no_data_connection_available,
                    Toast.LENGTH_SHORT).show();

            return;
        }
        // Both sizes are in bytes. For example, a required 500,000,000 against 300,000,000
        // available leads to the low-memory prompts.
        long byteRequired = mVtnHybridDetailsWidget.getVideoSizeBytes();
        long byteAvailable = VtnDownloadUtils.getAvailableStorageBytes(mContext);
        VtnLog.trace("Memory check: " + byteAvailable + ", " + byteRequired);
        boolean videoDwnyAddedInVideoDownloadTable = (offlineVideoNodeByVideoId != null);
        int offlineVideoCnt =
                VtnDownloadUtils.getOfflineVideoList(mContext).size();
        int offlineVideoLimit =
                VtnBaseApiConfig.getDownloadVideoLimit(mContext);
        // Example: with a limit of 5 and 5 stored videos, a new video gets the limit prompt. A
        // video already in the download table skips this check and goes on to the storage check.
        if (
                ! videoDwnyAddedInVideoDownloadTable
                        && (offlineVideoCnt >= offlineVideoLimit)) {
            VtnDownloadUtils.promptDialog(
                    mContext,
                    "Download limit exceeds",
                    "Allowed offline videos limit exceeded. Want to remove old downloads?",
                    new Runnable() {
                        @Override
                        public void run() {
                            mContext.
                                    startActivity(
                                            BaseOfflineVideoActivity.
                                                    getVtnIntent(mContext));
                        }
                    },
                    "YES", "NO");
        } else if (byteRequired > byteAvailable) {
            // When stored downloads exist, the prompt offers the offline list for removing some.
            // Otherwise it offers the internal storage settings, and a missing settings screen is
            // ignored.
            if (VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
                VtnDownloadUtils.promptDialog(
                        mContext,
                        "Low memory",
                        "Storage space not available for download." + " Want to remove old downloads?",
                        new Runnable() {
                            @Override
                            public void run() {
                                mContext.
                                        startActivity(
                                                BaseOfflineVideoActivity.
                                                        getVtnIntent(mContext));
                            }
                        },
                        "YES", "NO");
            } else {
                VtnDownloadUtils.promptDialog(
                        mContext,
                        "Low memory",
                        "Storage space not available for download.",
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent settingIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                try {
                                    mContext.
                                            startActivity(settingIntent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                }
                            }
                        });
            }
        } else {
            final VtnHybridDetailWidget detailsVtnWidget = mVtnHybridDetailsWidget;
            // The dialog reports the chosen bitrate. The download then starts with the widget's
            // video-meta data URL and video id, and a "started" entry is sent to download history.
            VtnDownloadUtils.
                    getBitrateDialog(
                            mContext,
                            mVtnHybridDetailsWidget.getVideoResolutions(),
                            new VtnDownloadUtils.VtnBitrateSelector() {
                                @Override
                                public void onBitrateSelected(String selectedBitrate) {
                                    VtnLog.trace(
                                            "Selected bitrate: " + selectedBitrate);
                                    VtnDownloadUtils.
                                            triggerVideoDownload(
                                                    mContext,
                                                    detailsVtnWidget.
                                                            canShowVideoMeta().getDataURL(),
                                                    String.valueOf(mVtnHybridDetailsWidget.getVideoId()),
                                                    selectedBitrate);
                                    pingAddDownloadHistory(detailsVtnWidget);
                                }
                            },
                            true);
        }
    }

    /**
     * Sends the video id with status "started" to the widget's download-history URL; both
     * callbacks ignore the outcome.
     */
    private void pingAddDownloadHistory(VtnHybridDetailWidget mVtnHybridDetailsWidget) {
        if(mVtnHybridDetailsWidget == null) return;
        final String videoId = String.valueOf(mVtnHybridDetailsWidget.getVideoId());
        final String status = "started";
        final String dataURL = mVtnHybridDetailsWidget.canAddDownloadHistory().getDataURL();
        VtnApiAddDownloadHistory api = new VtnApiAddDownloadHistory(mContext){

            @Override
            protected void onError() { }

            @Override
            protected void onResult(JSONObject result) { }
        };
        api.setVideoId(videoId);
        api.setStatus(status);
        api.fetch(dataURL);
    }

    /**
     * Sets the download label and then re-posts itself on the label every 5000 ms (5*1000),
     * recomputing the text on each pass. The delayed runnable holds the label only weakly, and a
     * new pass replaces any pending one. If the
     * label reference is already cleared, nothing is set and nothing more is posted.
     */
    private void checkAndPollForVideoDownloadProgress(final WeakReference<TextView> downloadProgressTV, final String videoId) {

        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);

        if (downloadProgressTV == null)
            return;

        final TextView mDownloadLabel = downloadProgressTV.get();

        // The label defaults to the localized download text and changes only in the percentage
        // case below.
        String btnTxt = mContext.getString(R.string.vstr_download);

        VtnNodeOfflineVideo offlineVideoNode = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);

        if (offlineVideoNode != null) {

            String dwnyscheduledStr = VtnDownloadUtils.getStatusLabel(8);
            String downloadStatus = offlineVideoNode.getStatus();

            // Example: a stored status that matches neither the label for code 8 nor the label for
            // code 16, with 42 percent done, gives "42%". A match with either label, or 100
            // percent, keeps the default text.
            if (dwnyscheduledStr.equals(downloadStatus)) {

                // 'Download' will be shown as button text.
            } else {

                int percent_completed = offlineVideoNode.getDownloadPercent();
                String dwnyCompletedStr = VtnDownloadUtils.getStatusLabel(16);

                if (!dwnyCompletedStr.equals(downloadStatus) && (percent_completed < 100))  {

                    btnTxt = String.valueOf(percent_completed) + "%";
                }
            }
        }

        final int delay_in_millisec = 5*1000;

        if (mDownloadLabel != null) {

            // An IllegalStateException while setting the text or posting ends this pass without
            // scheduling another.
            try {

                mDownloadLabel.setText(VtnUtils.formatHTML(btnTxt));

                // Removing the previous poll first means each label has at most one pending pass
                // from this renderer.
                if (mDownloadPollRunnable != null) {
                    mDownloadLabel.removeCallbacks(mDownloadPollRunnable);
                }
                mDownloadPollRunnable = new Runnable() {

                    @Override
                    public void run() {

                        checkAndPollForVideoDownloadProgress(downloadProgressTV, videoId);
                    }

                };
                mDownloadLabel.postDelayed(mDownloadPollRunnable, delay_in_millisec);

            } catch (IllegalStateException e) {

            }
        }
    }

    /**
     * Builds the share text from the general share action: a non-empty message followed by a
     * space, then the link. For example, message "Watch now" and link L give "Watch now L", and an
     * empty message leaves just L. The text is sent as a plain-text ACTION_SEND intent.
     */
    private void triggerShareAction(View view, VtnHybridDetailWidget hybridDetailWidget) {
        if (hybridDetailWidget==null) return;
        final VtnNodeShareAction general_share =
                hybridDetailWidget.getSocialShareButtons().getGeneral();
        String msg = "";
        String message = general_share.getMessage();
        msg = msg + message;
        msg = "".equals(msg) ? msg : msg + " ";

        final String link = general_share.getLink();
        msg += link;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    /**
     * true shows "show more" and hides "show less"; false does the reverse.
     */
    private void toggleShowMoreShowLess(boolean canShowLess) {
        if (canShowLess) {
            mCardVH.action_show_less.setVisibility(View.GONE);
            mCardVH.action_show_more.setVisibility(View.VISIBLE);
        } else {
            mCardVH.action_show_more.setVisibility(View.GONE);
            mCardVH.action_show_less.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens an external section link in the browser component named in the code, as a new task. If
     * that activity is missing, forwardToBrowser offers a chooser of the other apps that handle
     * the URL. If no chooser starts, a plain VIEW intent is tried. Every failure is caught and
     * leaves the screen unchanged.
     */
    private void triggerToOpenExtNavURLPage(VtnNodeInfoBySection infoBySectionBtn) {

        if (infoBySectionBtn==null) return;

        if (mContext == null) return;

        if (infoBySectionBtn.getActionButtonPrimary().isExtNavUrlButton() == false) return;

        try {

            String urlAddress = infoBySectionBtn.getActionButtonPrimary().getExtNavURL().getExtNavURL();

            if (false == VtnUtils.isEmptyStr(urlAddress)) {
                Uri webpage = Uri.parse(urlAddress);
                if (webpage != null) {
                    ComponentName cn = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    intent.setComponent(cn);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {

                        mContext.startActivity(intent);

                    } catch (ActivityNotFoundException e) {

                        // Default browser missing: offer a chooser, else fall back to a plain VIEW intent
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(webpage);

                        boolean isForwardToBrowsersPresent = forwardToBrowser(intent);
                        if (false == isForwardToBrowsersPresent) {
                            try {

                                mContext.startActivity(intent);

                            } catch (ActivityNotFoundException e1) { }
                        }
                    }
                }
            }

        } catch (ParseException pe) { }
    }


    /**
     * Collects every activity that can VIEW the URL, drops those in this app's package and builds
     * an explicit intent for each remaining one. Example: three handlers, one of them this app,
     * give two intents; the first becomes the chooser target and the second an initial intent. The
     * method returns true only when the chooser starts.
     */
    private boolean forwardToBrowser(Intent intent){

        try {
            Intent browseIntent = new Intent();
            browseIntent.setAction(Intent.ACTION_VIEW);
            browseIntent.setDataAndType(intent.getData(), intent.getType());

            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(browseIntent, 0);
            ArrayList<Intent> intentList = new ArrayList<Intent>();
            String currentActivity = mContext.getApplicationContext().getPackageName();
            String packageName = null;
            for (ResolveInfo resolveInfo : list) {
                packageName = resolveInfo.activityInfo.packageName;
                if ( currentActivity.equals(packageName) == false)
                {
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setDataAndType(browseIntent.getData(), browseIntent.getType());
                    newIntent.setPackage(browseIntent.getPackage());
                    newIntent.setComponent(new ComponentName(packageName,
                            resolveInfo.activityInfo.name));
                    intentList.add(newIntent);
                }
            }
            if (intentList.size() > 0) {
                Intent chooseIntent = Intent.createChooser(intentList.remove(0), "Open with");
                chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                try {

                    mContext.startActivity(chooseIntent);

                    return true;

                } catch (ActivityNotFoundException e1) { }
            }

        }catch (NullPointerException npe) { }

        return false;
    }

    /**
     * Refreshes the card for a new EPG programme; it needs a previously bound holder. The title
     * becomes the programme title unless isStartOver restores the bound widget's title and
     * description. The EPG button group is then rebuilt, the first section's description is
     * replaced, and the action buttons are hidden.
     */
    public void updateHybridDetailsWidgetOnEpgChange(final VtnNodeEpgCard mVtnNodeEpgCard, boolean isStartOver) {
        VtnLog.trace("EPG DEBUG: updateHybridDetailsWidgetOnEpgChange");
        if (mVtnNodeEpgCard == null) return;
        if (mCardVH == null) return;

        mCardVH.title.setText(mVtnNodeEpgCard.getTitle());

        if (isStartOver) {
            // Overrides the programme title set just above, so start-over shows the widget's own
            // text.
            mCardVH.title.setText(mVtnHybridDetailWidget.getTitle());
            mCardVH.description.setText(VtnUtils.formatHTMLRaw(mVtnHybridDetailWidget.getDescription()));
        }

        updateButtonGroupsBasedOnEpg(mVtnNodeEpgCard);

        // Only a non-empty programme description replaces the first section's text; an empty one
        // leaves the previous text in place.
        if (infoBySectionView != null && infoBySectionView.size() > 0) {
            TextView tv_description = infoBySectionView.get(0);
            if(tv_description != null){
                if(!VtnUtils.isEmptyStr(mVtnNodeEpgCard.getDescription())){
                    tv_description.setText(VtnUtils.formatHTML(mVtnNodeEpgCard.getDescription()));
                }
            }
        }

        mCardVH.hld_action_button.setVisibility(View.GONE);
        mCardVH.hld_btn_action_primary
                .setVisibility(View.GONE);
        mCardVH.hld_btn_action_secondary
                .setVisibility(View.GONE);
        mCardVH.hld_btn_action_divider
                .setVisibility(View.GONE);

    }

    /**
     * Hides the main button row and drives the separate EPG row. Watchlist state comes from the
     * shared list VtnEpgUtils.mWatchlistAddedChannel rather than from the card; a null list shows
     * add.
     */
    private void updateButtonGroupsBasedOnEpg(final VtnNodeEpgCard mVtnNodeEpgCard) {
        VtnLog.trace("EPG DEBUG: updateButtonGroupsBasedOnEpg");
        if (mVtnNodeEpgCard == null) return;
        if (mCardVH == null) return;
        boolean watchList_visibility = false;

        //BtnGroup//
        mCardVH.hld_btn_group.setVisibility(View.GONE);

        //Watchlist//
        if (VtnEpgUtils.mWatchlistAddedChannel!=null){
            VtnLog.debug("WATCHLIST: Added ID: " + VtnEpgUtils.mWatchlistAddedChannel.toString());
            boolean isVideoIdPresent = false;

            // Example: with the list holding 11 and 27 and a card id of 27, remove shows and add
            // hides; with a card id of 5, add shows.
            if(!VtnEpgUtils.mWatchlistAddedChannel.isEmpty()) {
                for (int i = 0; i < VtnEpgUtils.mWatchlistAddedChannel.size(); i++) {
                    long mWatchlistAddedChannelVideoID = VtnEpgUtils.mWatchlistAddedChannel.get(i);
                    long mCurrentChannelVideoID = mVtnNodeEpgCard.getVideoId();
                    VtnLog.debug("WATCHLIST: mWatchlistAddedChannelVideoID: " + mWatchlistAddedChannelVideoID);
                    VtnLog.debug("WATCHLIST: mCurrentChannelVideoID: " + mCurrentChannelVideoID);
                    if (mWatchlistAddedChannelVideoID == mCurrentChannelVideoID) {
                        isVideoIdPresent = true;
                    }
                }
            }
            watchList_visibility = isVideoIdPresent;
        }

        boolean watchlist_add_visibility = !watchList_visibility;
        // The same "Heart" icon switch as the main group is applied to the EPG icons, and the icon
        // name must again be non-null.
        if(mVtnNodeEpgCard.watchlist().add().icon().getIconName().equals("Heart")){
            mCardVH.epg_icon_watchlist_add.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);
            mCardVH.epg_icon_watchlist_remove.setText(com.jalnelin.render.lib.hybrid.R.string.vf2_heart);
            mCardVH.epg_icon_watchlist_remove.setTextColor(mContext.getResources().
                    getColor(com.jalnelin.render.lib.hybrid.R.color.vtss_brand_primary));
        }
        mCardVH.epg_watchlist_add_label.setText(VtnUtils.formatHTML(mVtnNodeEpgCard.watchlist().add().getLabel()));
        mCardVH.epg_hld_btn_watchlist_add.setVisibility(
                watchlist_add_visibility ? View.VISIBLE:View.GONE);
        mCardVH.epg_btn_watchlist_add.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        // The swap happens before the request. The shared list changes only when epgAddToWatchList
        // gets a success response, and the next EPG update reads it.
        mCardVH.epg_btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VtnLog.debug("EPG WATCH LIST ADD CLICK");
                mCardVH.epg_hld_btn_watchlist_add.setVisibility(View.GONE);
                mCardVH.epg_hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                epgAddToWatchList(mVtnNodeEpgCard);
                return false;
            }
        }));

        mCardVH.epg_watchlist_remove_label.setText(VtnUtils.formatHTML(mVtnNodeEpgCard.watchlist().delete().getLabel()));
        mCardVH.epg_hld_btn_watchlist_remove.setVisibility(
                watchList_visibility ? View.VISIBLE:View.GONE
        );
        mCardVH.epg_btn_watchlist_remove.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        mCardVH.epg_btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VtnLog.debug("EPG WATCH LIST REMOVE CLICK");
                mCardVH.epg_hld_btn_watchlist_remove.setVisibility(View.GONE);
                mCardVH.epg_hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                epgDeleteFromWatchList(mVtnNodeEpgCard);
                return false;
            }
        }));

        //Show-hides//
        boolean showButtonGroup = false;

        // The card flag and a signed-in user must both hold, otherwise both EPG watchlist buttons
        // are hidden.
        boolean watchListShowBtn = mVtnNodeEpgCard.canShowWatchListButtonYN();
        if (watchListShowBtn && new VtnUserProfile(mContext).isAuth()) {
            if (watchListShowBtn) {
                mVtnNodeEpgCard.watchlist().delete().getLabel().length();
            }
        } else {
            mCardVH.epg_hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardVH.epg_hld_btn_watchlist_add.setVisibility(View.GONE);
            watchListShowBtn = false;
        }

        if (watchListShowBtn) showButtonGroup = true;
        boolean shareButtonVisibility = false;
        if (mVtnNodeEpgCard.canShowShareButtonYN()) {
            shareButtonVisibility = true;
            mContext.getResources().getString(R.string.vstr_share).length();
        }

        if (shareButtonVisibility) showButtonGroup = true;
        mCardVH.epg_hld_btn_share.setVisibility(shareButtonVisibility ? View.VISIBLE:View.GONE);
        mCardVH.epg_btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The share text is composed as in triggerShareAction, using the card's social share
        // message and link.
        mCardVH.epg_btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VtnLog.debug("EPG SHARE CLICK");
                String msg = "";
                String message = mVtnNodeEpgCard.getSocialShareMessage();
                msg = msg + message;
                msg = "".equals(msg) ? msg : msg + " ";

                final String link = mVtnNodeEpgCard.getSocialShareLink();
                msg += link;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                mContext.startActivity(sendIntent);
                return false;
            }
        }));

        boolean live_chat_visibility  = false;
        // Live chat in the EPG row follows the card's comment-box flag.
        if(mVtnNodeEpgCard.canShowCommentBoxYN()) {
            live_chat_visibility = mVtnNodeEpgCard.canShowCommentBoxYN();
            mVtnNodeEpgCard.getLiveChat().getLabel().length();
        }
        if (live_chat_visibility) showButtonGroup =true;

        mCardVH.epg_hld_btn_action_live_chat
                .setVisibility(live_chat_visibility ? View.VISIBLE:View.GONE);

        mCardVH.epg_label_action_live_chat.setText(VtnUtils.formatHTML(mVtnNodeEpgCard.getLiveChat().getLabel()));
        mCardVH.epg_btn_action_live_chat.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.epg_btn_action_live_chat.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tapped card is stored in the static VtnEpgUtils field before the subclass
                // handler runs, so code reading that field sees this card.
                VtnEpgUtils.__lk_VtnNodeEpgCard = mVtnNodeEpgCard;
                Object targetObject = mVtnNodeEpgCard;
                fireOnVtnLiveChatBtnClicked(v, targetObject, null);
                return false;
            }
        }));

        final boolean show_btn_group = showButtonGroup;
        // The EPG row shows when the watchlist, share or live chat button is visible.
        mCardVH.epg_hld_btn_group
                .setVisibility(show_btn_group ? View.VISIBLE:View.GONE);

    }

    /*EPG*/
    private void epgAddToWatchList(VtnNodeEpgCard epgCard) {
        // Sends the EPG add request only when the card has an add URL with a non-empty data URL.
        // It stores the id locally first and ignores errors. On success it toasts, invalidates,
        // refreshes and appends the id to the shared channel list.
        if (epgCard == null ) return;
        if (epgCard.watchlist()== null) return;
        if ( ! epgCard.watchlist().add().hasURL() ) { return; }
        if ( VtnUtils.isEmptyStr(epgCard.watchlist().add().getURL().getDataURL()) ) { return; }

        VtnWatchListUtils.addWatchListVideoId(mContext, epgCard.getVideoId());
        VtnLog.trace("ID: " + String.valueOf(epgCard.getVideoId()));
        VtnLog.trace("PARAMS: " + epgCard.watchlist().add().getURL().getUrlParams());
        VtnLog.trace("URL: " + epgCard.watchlist().add().getURL().getDataURL());
        VtnApiAddToWatchlist api = new VtnApiAddToWatchlist(mContext){
            @Override
            protected void onError() {
                return;
            }
            @Override
            protected void onResult(JSONObject result) {
                if (result==null) return;
                VtnPageData vtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (vtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext,
                            vtnPageData.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                    if (VtnEpgUtils.mWatchlistAddedChannel!=null) {
                        VtnLog.debug("WATCHLIST ID ADDED: " + epgCard.getVideoId());
                        VtnEpgUtils.mWatchlistAddedChannel.add(epgCard.getVideoId());
                    }
                }
            }
        };
        api.setVideoId(
                String.valueOf(epgCard.getVideoId()));
        api.setUrlParams_2(epgCard.watchlist().add().getURL().getUrlParams());
        api.fetch(epgCard.watchlist().add().getURL().getDataURL());
    }

    /**
     * Mirrors the EPG add: it records the removal locally and, on a successful response, drops the
     * id from the shared channel list.
     */
    private void epgDeleteFromWatchList(VtnNodeEpgCard epgCard) {
        if (epgCard == null ) return;
        if (epgCard.watchlist()== null) return;
        if ( ! epgCard.watchlist().delete().hasURL() ) { return; }
        if ( VtnUtils.isEmptyStr(epgCard.watchlist().delete().getURL().getDataURL()) ) { return; }

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, epgCard.getVideoId());
        VtnApiDeleteFromWatchlist api = new VtnApiDeleteFromWatchlist(mContext){
            @Override
            protected void onError() {
                return;
            }
            @Override
            protected void onResult(JSONObject result) {
                if (result==null) return;
                VtnPageData vtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (vtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext,
                            vtnPageData.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                    if (VtnEpgUtils.mWatchlistAddedChannel!=null) {
                        VtnLog.debug("WATCHLIST ID REMOVED: " + epgCard.getVideoId());
                        // The id is boxed with Long.valueOf so that, on a List, removal by an
                        // equal element is selected instead of the index-based overload a
                        // primitive argument would pick.
                        VtnEpgUtils.mWatchlistAddedChannel.remove(Long.valueOf(epgCard.getVideoId()));
                    }
                }
            }
        };
        api.setVideoId(
                String.valueOf(epgCard.getVideoId()));

        api.setUrlParams_2(epgCard.watchlist().delete().getURL().getUrlParams());
        api.fetch(epgCard.watchlist().delete().getURL().getDataURL());
    }

}
