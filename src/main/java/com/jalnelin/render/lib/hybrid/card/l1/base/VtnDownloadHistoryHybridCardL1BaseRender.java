/*
 * Binds a downloaded-video card's data into a recycled card view: thumbnail, text rows, tags,
 * callouts and a pair of watchlist add/delete buttons, all driven by VtnHybridCardData.
 * renderCardView looks up the child views once, keeps them in a holder stored as the view's tag,
 * and reuses two layout-params fields held by the renderer. Taps are passed to abstract hooks that
 * subclasses implement for playback, expiry and watchlist changes. A watchlist tap swaps the two
 * buttons at once and then sends an add or delete request. On success that request records the id
 * locally and refreshes the user's watchlist. On the next bind, local watchlist state is combined
 * with the server flag to pick the visible button.
 */
package com.jalnelin.render.lib.hybrid.card.l1.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.property.VtnHybridCardProperty;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;
import com.jalnelin.render.lib.watchlist.VtnHybridCardWatchListUtils;

import org.json.JSONObject;

/**
 * Subclasses supply the abstract hooks declared here. The base class provides the mContext used
 * for requests, toasts, resources and local watchlist state.
 */
public abstract class VtnDownloadHistoryHybridCardL1BaseRender extends VtnBaseCardRender {

    /**
     * Called from the add button's touch handler when the data has an add action. Also called from
     * the delete button's handler when there is no delete action but an add action exists. It
     * fires as soon as the request is sent, not when it succeeds.
     */
    protected abstract void fireOnWatchListCardChanged(View mCardView, long mContentId);
    /**
     * Called from the delete button's touch handler when the data has a delete action. It fires
     * right after deleteFromWatchList is called, before any response arrives.
     */
    protected abstract void fireOnWatchListCardRemoved(View mCardView, long mContentId);
    /**
     * Shared by every card this renderer binds and created only when a new view holder is built.
     * Before its gravity is copied into a view's params, the gravity is rewritten for the
     * multi-title row and again for the multi sub-line row.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;
    /**
     * This single instance is given to both watchlist button labels, with width and height set to
     * the icon size on each bind.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Sends the request only when data is non-null, has an add action, and that action carries a
     * data URL. Otherwise it returns silently. The response is handled later in onResult.
     */
    private void addToWatchList(final VtnHybridCardData data) {
        if (data == null) {
            return;
        }

        if (!data.actionAddToWatchListYN()) {
            return;
        }

        if (!data.getActionAddToWatchList().isDataUrl()) {
            return;
        }

        // The video id is set on the request before fetch, so the server receives it together with
        // the action's data URL.
        new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onError() {
            }

            @Override
            protected void onResult(JSONObject resJson) {
                // A null body ends handling with no local record, no toast and no refresh.
                if (resJson == null) {
                    return;
                }

                // Success and the toast message both come from the "response" object inside the
                // body.
                VtnPageData pageData = new VtnPageData(resJson.optJSONObject("response"));
                if (pageData.isSuccessResponse()) {
                    // The id is recorded locally only after a successful request, and
                    // renderCardView then keeps showing the delete button for it.
                    VtnHybridCardWatchListUtils.addWatchListVideoId(mContext, data.getContentId());
                    Toast.makeText(mContext, pageData.getMessage(), Toast.LENGTH_SHORT).show();
                    // The refresh runs after the local id is recorded, so both happen only on a
                    // successful response.
                    VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        }
        .setVideoId(String.valueOf(data.getContentId()))
        .fetch(data.getActionAddToWatchList().getDataURL());
    }

    /**
     * Mirror of addToWatchList for removal. The same three guards apply, and the id is logged as
     * removed once the request succeeds.
     */
    private void deleteFromWatchList(final VtnHybridCardData data) {
        if (data == null) {
            return;
        }

        // This check uses actionDeleteFromWatchList rather than a YN-style accessor; the delete
        // button's handler uses the same check to choose which hook to fire.
        if (!data.actionDeleteFromWatchList()) {
            return;
        }

        if (!data.getActionDeleteFromWatchList().isDataUrl()) {
            return;
        }

        new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onError() {
            }

            @Override
            protected void onResult(JSONObject resJson) {
                if (resJson == null) {
                    return;
                }

                VtnPageData pageData = new VtnPageData(resJson.optJSONObject("response"));
                if (pageData.isSuccessResponse()) {
                    // The removal is logged rather than deleting the added id; the render step
                    // later checks this removal log, and it overrides both the server flag and the
                    // local add record.
                    VtnHybridCardWatchListUtils.logRemovedWatchListVideoId(mContext, data.getContentId());
                    Toast.makeText(mContext, pageData.getMessage(), Toast.LENGTH_SHORT).show();
                    VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        }
        .setVideoId(String.valueOf(data.getContentId()))
        .fetch(data.getActionDeleteFromWatchList().getDataURL());
    }

    /**
     * The context is handed to the base renderer, which supplies mContext to every request and
     * helper here.
     */
    public VtnDownloadHistoryHybridCardL1BaseRender(Context context) {
        super(context);
    }

    /**
     * Called on the card's touch listener just before fireOnVtnDownloadVideoIsExpired, with the
     * same view and content id.
     */
    protected abstract void fireOnOfflineVideoPlayer(View mCardView, long mLongContentId);

    /**
     * Called right after fireOnOfflineVideoPlayer on the same touch, so a subclass gets both calls
     * and must decide which one applies.
     */
    protected abstract void fireOnVtnDownloadVideoIsExpired(View mCardView,long mLongContentId);

    /**
     * Only VtnHybridCardData is bound; any other object leaves the view unchanged. Every section
     * below runs on each bind, so a recycled view is fully rewritten instead of keeping a previous
     * card's state.
     */
    @Override
    public void renderCardView(View mCardView, Object cardData) {
        if (cardData instanceof VtnHybridCardData) {

            final VtnHybridCardData mVtnHybridCardData = (VtnHybridCardData) cardData;
            VtnHybridCardL1BaseVH mCardVH = null;


            // A view bound before carries its holder in the tag, which skips every findViewById
            // below.
            if (mCardView.getTag() instanceof VtnHybridCardL1BaseVH) {
                mCardVH = (VtnHybridCardL1BaseVH) mCardView.getTag();
            }

            // The expiry check runs on every bind, before the holder is built, and receives the
            // raw card view.
            checkIsVideoExpired(mCardView, mVtnHybridCardData.getContentId());

            // First bind of this view: the shared layout params are created here, so they stay
            // null until at least one holder has been built.
            if (mCardVH == null) {
                mLinearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                mFrameLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);


                mCardVH = new VtnHybridCardL1BaseVH();
                mCardVH.image = (ImageView) mCardView.findViewById(R.id.image);
                mCardVH.hld_over_line = mCardView.findViewById(R.id.hld_over_line);
                mCardVH.over_line = (TextView) mCardView.findViewById(R.id.over_line);
                mCardVH.hld_title = mCardView.findViewById(R.id.hld_title);
                mCardVH.title = (TextView) mCardView.findViewById(R.id.title);
                mCardVH.hld_sub_line = mCardView.findViewById(R.id.hld_sub_line);
                mCardVH.sub_line = (TextView) mCardView.findViewById(R.id.sub_line);

                mCardVH.hld_tag_primary = mCardView.findViewById(R.id.hld_tag_primary);
                mCardVH.tag_primary_text = (TextView)mCardView.findViewById(R.id.tag_primary_text);
                mCardVH.hld_tag_primary_icon = mCardView.findViewById(R.id.hld_tag_primary_icon);
                mCardVH.tag_primary_icon = (TextView)mCardView.findViewById(R.id.tag_primary_icon);

                mCardVH.hld_tag_secondary = mCardView.findViewById(R.id.hld_tag_secondary);
                mCardVH.tag_secondary_text = (TextView)mCardView.findViewById(R.id.tag_secondary_text);
                mCardVH.hld_tag_secondary_icon = mCardView.findViewById(R.id.hld_tag_secondary_icon);
                mCardVH.tag_secondary_icon = (TextView)mCardView.findViewById(R.id.tag_secondary_icon);

                mCardVH.hld_callout_primary = mCardView.findViewById(R.id.hld_callout_primary);
                mCardVH.callout_primary_text = (TextView)mCardView.findViewById(R.id.callout_primary_text);
                mCardVH.hld_callout_primary_icon = mCardView.findViewById(R.id.hld_callout_primary_icon);
                mCardVH.callout_primary_icon = (TextView)mCardView.findViewById(R.id.callout_primary_icon);

                mCardVH.hld_callout_secondary = mCardView.findViewById(R.id.hld_callout_secondary);
                mCardVH.callout_secondary_text = (TextView)mCardView.findViewById(R.id.callout_secondary_text);
                mCardVH.hld_callout_secondary_icon = mCardView.findViewById(R.id.hld_callout_secondary_icon);
                mCardVH.callout_secondary_icon = (TextView)mCardView.findViewById(R.id.callout_secondary_icon);

                mCardVH.hld_watchlist = mCardView.findViewById(R.id.hld_watchlist);
                mCardVH.hld_tag_watchlist = mCardView.findViewById(R.id.hld_tag_watchlist);
                mCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
                mCardVH.tv_btn_watchlist_add = (TextView)mCardView.findViewById(R.id.tv_btn_watchlist_add);
                mCardVH.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
                mCardVH.tv_btn_watchlist_delete = (TextView)mCardView.findViewById(R.id.tv_btn_watchlist_delete);

                mCardVH.hld_multi_title = (LinearLayout)mCardView.findViewById(R.id.hld_multi_title);
                mCardVH.multi_title_primary = (TextView)mCardView.findViewById(R.id.multi_title_primary);
                mCardVH.multi_title_separator = (TextView)mCardView.findViewById(R.id.multi_title_separator);
                mCardVH.multi_title_secondary = (TextView)mCardView.findViewById(R.id.multi_title_secondary);

                mCardVH.hld_multi_sub_line = (LinearLayout)mCardView.findViewById(R.id.hld_multi_sub_line);
                mCardVH.multi_sub_line_primary = (TextView)mCardView.findViewById(R.id.multi_sub_line_primary);
                mCardVH.multi_sub_line_separator = (TextView)mCardView.findViewById(R.id.multi_sub_line_separator);
                mCardVH.multi_sub_line_secondary = (TextView)mCardView.findViewById(R.id.multi_sub_line_secondary);

                mCardVH.hld_frame_card_content = mCardView.findViewById(R.id.hld_frame_card_content);

                // Storing the holder in the tag is what lets later binds of this view skip the
                // lookups.
                mCardView.setTag(mCardVH);
            }



            // Choosing the ratio: a 1x1 card wins first; otherwise 3x4 applies if either the card
            // or the image is 3x4; otherwise 16x9. For example, a 16x9 card with a 3x4 image gets
            // the 3x4 placeholder and the 3x4 thumbnail URL.
            int res_default_card = R.drawable.vtn_card_default_16x9;
            String url = null;

            if (mVtnHybridCardData.isCardRatio1x1()) {
                res_default_card = R.drawable.vtn_card_default_1x1;
                url = VtnHybridCardUtils.getThumbPathForCard_r1x1(mContext, mVtnHybridCardData);
                mVtnHybridCardData.getThumb_r1x1_w150();
            } else if (mVtnHybridCardData.isCardRatio3x4() ||
                       mVtnHybridCardData.isImageRatio3x4()){
                res_default_card = R.drawable.vtn_card_default_3x4;
                url = VtnHybridCardUtils.getThumbPathForCard_r3x4(mContext, mVtnHybridCardData);
                mVtnHybridCardData.getThumb_r3x4_w150();
            } else {
                res_default_card = R.drawable.vtn_card_default_16x9;
                url = VtnHybridCardUtils.getThumbPathForCard_r16x9(mContext, mVtnHybridCardData);
                mVtnHybridCardData.getThumb_r16x9_w150();
            }

            // The placeholder drawable chosen above shows in the image view until Glide finishes
            // loading the URL.
            Glide.with(mCardVH.image)
                    .load(url)
                    .placeholder(res_default_card)
                    .into(mCardVH.image);


            /*
                Over Line ------------------------------------------------------------------------
             */
            mCardVH.hld_over_line.setVisibility(getOverLineVisibility(mVtnHybridCardData));
            // The text and gravity are always set, even when getOverLineVisibility hides the row.
            mCardVH.over_line.setGravity(VtnHybridCardProperty.getHybridCard_L1_OverLineAlignment(mVtnHybridCardData));
            mCardVH.over_line.setText(VtnUtils.formatHTML(mVtnHybridCardData.overLine().getFormattedText()));


            /*
                Title ----------------------------------------------------------------------------
             */
            mCardVH.title.setVisibility(getTitleVisibility(mVtnHybridCardData));
            // The title view itself is hidden, unlike the over-line and sub-line, which hide their
            // holders.
            mCardVH.title.setGravity(VtnHybridCardProperty.getHybridCard_L1_TitleAlignment(mVtnHybridCardData));
            mCardVH.title.setText(VtnUtils.formatHTML(mVtnHybridCardData.getTitle()));


            /*
                Multi-Title ----------------------------------------------------------------------
             */
            mCardVH.hld_multi_title.setVisibility(getMultiTitleVisibility(mVtnHybridCardData));
            mCardVH.multi_title_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData)));
            // The separator shows only when the primary and secondary texts are both non-empty, so
            // a row with one text never ends up with a stray separator.
            mCardVH.multi_title_separator.setVisibility(getMultiTitleSeparatorVisibility(mVtnHybridCardData));
            mCardVH.multi_title_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_Separator(mVtnHybridCardData)));
            mCardVH.multi_title_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData)));

            mCardVH.multi_title_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryTextAlignment(mVtnHybridCardData));
            mCardVH.multi_title_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SeparatorAlignment(mVtnHybridCardData));
            mCardVH.multi_title_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryTextAlignment(mVtnHybridCardData));


            // This one params instance is copied for several views in turn, so its gravity is set
            // just before each use.
            if (mLinearLayoutParams != null) {
                mLinearLayoutParams.gravity = VtnHybridCardProperty.getHybridCard_MultiTitle_Alignment(mVtnHybridCardData);
                // A copy is passed so that rewriting the shared gravity for the sub-line row later
                // does not change this row's params.
                mCardVH.hld_multi_title.setLayoutParams(new LinearLayout.LayoutParams(mLinearLayoutParams));
            }

            // In stick-to-end mode, both texts get a weight of 1 and split the row's free width
            // equally. The separator is then hidden, overriding the visibility set a few lines
            // above.
            if (VtnHybridCardProperty.isMultiTitleAlignmentStickToEnd(mVtnHybridCardData)) {
                if (mLinearLayoutParams != null) {
                    // A single copy is shared by the primary and secondary texts, so both get the
                    // same width, height, gravity and weight.
                    LinearLayout.LayoutParams stickParams = new LinearLayout.LayoutParams(mLinearLayoutParams);
                    stickParams.weight = 1.0f;
                    mCardVH.multi_title_primary.setLayoutParams(stickParams);
                    mCardVH.multi_title_secondary.setLayoutParams(stickParams);
                    mCardVH.multi_title_separator.setVisibility(View.GONE);
                }
            }


            /*
                Watchlist Pane -------------------------------------------------------------------
             */
            if (mFrameLayoutParams != null) {
                // Width and height both take the icon size, so each watchlist button label is laid
                // out as a square.
                mFrameLayoutParams.height = VtnHybridCardProperty.getHybridCard_Icon_Size(mVtnHybridCardData);
                mFrameLayoutParams.width  = VtnHybridCardProperty.getHybridCard_Icon_Size(mVtnHybridCardData);
                mCardVH.tv_btn_watchlist_add.setLayoutParams(mFrameLayoutParams);
                mCardVH.tv_btn_watchlist_delete.setLayoutParams(mFrameLayoutParams);
            }


            /*
                Sub-Line -------------------------------------------------------------------------
             */
            mCardVH.hld_sub_line.setVisibility(getSubLineVisibility(mVtnHybridCardData));
            // As with the over-line, text and gravity are set even when the holder is hidden.
            mCardVH.sub_line.setGravity(VtnHybridCardProperty.getHybridCard_L1_SubLineAlignment(mVtnHybridCardData));
            mCardVH.sub_line.setText(VtnUtils.formatHTML(mVtnHybridCardData.subLine().getFormattedText()));


            /*
               Multi Sub-Line -------------------------------------------------------------------
            */
            mCardVH.hld_multi_sub_line.setVisibility(getMultiSubLineVisibility(mVtnHybridCardData));
            mCardVH.multi_sub_line_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData)));
            // Same rule as the multi-title separator: it shows only when both sub-line texts are
            // non-empty.
            mCardVH.multi_sub_line_separator.setVisibility(getMultiSubLineSeparatorVisibility(mVtnHybridCardData));
            mCardVH.multi_sub_line_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_Separator(mVtnHybridCardData)));
            mCardVH.multi_sub_line_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData)));

            mCardVH.multi_sub_line_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryTextAlignment(mVtnHybridCardData));
            mCardVH.multi_sub_line_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SeparatorAlignment(mVtnHybridCardData));
            mCardVH.multi_sub_line_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryTextAlignment(mVtnHybridCardData));


            if (mLinearLayoutParams != null) {
                // The shared gravity is overwritten here, so the multi-title row must already have
                // taken its copy above.
                mLinearLayoutParams.gravity = VtnHybridCardProperty.getHybridCard_MultiSubLine_Alignment(mVtnHybridCardData);
                mCardVH.hld_multi_sub_line.setLayoutParams(new LinearLayout.LayoutParams(mLinearLayoutParams));
            }

            // Same stick-to-end handling as the multi-title row, using the sub-line texts and
            // separator.
            if (VtnHybridCardProperty.isMultiSubLineAlignmentStickToEnd(mVtnHybridCardData)) {
                if (mLinearLayoutParams != null) {
                    LinearLayout.LayoutParams stickParams = new LinearLayout.LayoutParams(mLinearLayoutParams);
                    stickParams.weight = 1.0f;
                    mCardVH.multi_sub_line_primary.setLayoutParams(stickParams);
                    mCardVH.multi_sub_line_secondary.setLayoutParams(stickParams);
                    mCardVH.multi_sub_line_separator.setVisibility(View.GONE);
                }
            }



            /*
                Tags and Callouts ----------------------------------------------------------------
             */
            mCardVH.hld_tag_primary.setVisibility(mVtnHybridCardData.metaTagPrimary().canShow() ? View.VISIBLE : View.GONE);
            // Each tag or callout holder's visibility comes only from its meta's canShow. The text
            // is set even when that text is empty.
            mCardVH.tag_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagPrimary().text().getFormattedText()));

            mCardVH.hld_tag_secondary.setVisibility(mVtnHybridCardData.metaTagSecondary().canShow() ? View.VISIBLE : View.GONE);
            mCardVH.tag_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagSecondary().text().getFormattedText()));

            mCardVH.hld_callout_primary.setVisibility(mVtnHybridCardData.metaCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);
            mCardVH.callout_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutPrimary().text().getFormattedText()));

            mCardVH.hld_callout_secondary.setVisibility(mVtnHybridCardData.metaCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);
            mCardVH.callout_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutSecondary().text().getFormattedText()));


            /*
                Card Action Handling -------------------------------------------------------------
             */
            final VtnHybridCardL1BaseVH finalMCardVH = mCardVH;

            // The click listener is a placeholder from VtnUtils, and the card's actions run in the
            // touch listener passed to getTouchUpListener. Returning false from the inner listener
            // does not consume the event there.
            mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both hooks get the same content id on each touch the wrapper passes through.
                    fireOnOfflineVideoPlayer(mCardView, mVtnHybridCardData.getContentId());
                    fireOnVtnDownloadVideoIsExpired(mCardView, mVtnHybridCardData.getContentId());
                    return false;
                }
            }));


            /*
                Watchlist Handling ---------------------------------------------------------------
             */
            boolean isOption_btn_watchlist_add;
            // Exactly one of these two flags ends up true, so only one watchlist button is shown.
            boolean isOption_btn_watchlist_delete;
            boolean isVideoIdPresentInHistoryLogWatchList = VtnHybridCardWatchListUtils.isInWatchlist(mContext, mVtnHybridCardData.getContentId());
            boolean isVideoIdRemovedFromWatchList = VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnHybridCardData.getContentId());

            // Order matters. The server flag sets the start value, a local add record then forces
            // the delete button, and a local removal record wins over both. Example: the server
            // says the item is in the watchlist, but the user removed it locally, so the add
            // button shows.
            if (mVtnHybridCardData.metaWatchList().isInWatchlistYN()) {
                isOption_btn_watchlist_delete = true;
            } else {
                isOption_btn_watchlist_delete = false;
            }

            if (isVideoIdPresentInHistoryLogWatchList) {
                isOption_btn_watchlist_delete = true;
            }

            if (isVideoIdRemovedFromWatchList) {
                isOption_btn_watchlist_delete = false;
            }

            // The add button is simply the opposite of the delete decision.
            isOption_btn_watchlist_add = !isOption_btn_watchlist_delete;

            // With the "Heart" icon name, both buttons show the same glyph and only the delete
            // button is tinted with the brand color, so the state is shown by color alone. Other
            // icon names keep whatever text the layout or a previous bind left.
            if (mVtnHybridCardData.watchlist().add().icon().getIconName().equals("Heart")) {
                mCardVH.tv_btn_watchlist_add.setText(R.string.vf2_heart);
                mCardVH.tv_btn_watchlist_delete.setText(R.string.vf2_heart);
                mCardVH.tv_btn_watchlist_delete.setTextColor(mContext.getResources().getColor(R.color.vtss_brand_primary));
            }

            mCardVH.btn_watchlist_add.setVisibility(isOption_btn_watchlist_add ? View.VISIBLE : View.GONE);
            mCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The buttons swap before the request is sent and whatever its outcome, so the
                    // UI changes even when addToWatchList returns early at one of its guards.
                    finalMCardVH.btn_watchlist_add.setVisibility(View.GONE);
                    finalMCardVH.btn_watchlist_delete.setVisibility(View.VISIBLE);
                    addToWatchList(mVtnHybridCardData);

                    // This checks only the add action, not its data URL, so the hook can fire even
                    // when addToWatchList sent nothing.
                    if (mVtnHybridCardData.actionAddToWatchListYN()) {
                        fireOnWatchListCardChanged(mCardView, mVtnHybridCardData.getContentId());
                    }

                    return false;
                }
            }));

            mCardVH.btn_watchlist_delete.setVisibility(isOption_btn_watchlist_delete ? View.VISIBLE : View.GONE);
            mCardVH.btn_watchlist_delete.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_watchlist_delete.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same swap as the add button, in reverse, done before deleteFromWatchList
                    // runs.
                    finalMCardVH.btn_watchlist_delete.setVisibility(View.GONE);
                    finalMCardVH.btn_watchlist_add.setVisibility(View.VISIBLE);
                    deleteFromWatchList(mVtnHybridCardData);

                    // With a delete action the card is reported as removed; without one, but with
                    // an add action, it is reported as changed instead; with neither, no hook
                    // fires.
                    if (mVtnHybridCardData.actionDeleteFromWatchList()) {
                        fireOnWatchListCardRemoved(mCardView, mVtnHybridCardData.getContentId());
                    } else if (mVtnHybridCardData.actionAddToWatchListYN()) {
                        fireOnWatchListCardChanged(mCardView, mVtnHybridCardData.getContentId());
                    }

                    return false;
                }
            }));

            // The watchlist tag shows only when its meta allows it and the user profile is
            // authenticated.
            boolean isOption_hld_tag_watchlist = mVtnHybridCardData.metaWatchList().canShow();
            if (!new VtnUserProfile(mContext).isAuth()) {
                isOption_hld_tag_watchlist = false;
            }

            mCardVH.hld_tag_watchlist.setVisibility(isOption_hld_tag_watchlist ? View.VISIBLE : View.GONE);


            /*
                Own Extras -----------------------------------------------------------------------
             */
            mCardVH.hld_frame_card_content.setVisibility(canShowCardContent(mVtnHybridCardData) ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Each visibility helper below returns GONE for null data, a meta that forbids showing, or
     * empty text, and VISIBLE only if all three checks pass.
     */
    private int getTitleVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaTitle().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(data.getTitle())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }


    private int getOverLineVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaOverLine().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(data.overLine().getFormattedText())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }


    private int getSubLineVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaSubLine().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(data.subLine().getFormattedText())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }



    /**
     * Only the primary text decides visibility, so a row with only secondary text stays hidden.
     */
    private int getMultiTitleVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaMultiTitle().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(data))) {
            return View.GONE;
        }

        return View.VISIBLE;
    }



    /**
     * Like the multi-title rule, only the primary sub-line text decides whether the row shows.
     */
    private int getMultiSubLineVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaMultiSubLine().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(data))) {
            return View.GONE;
        }

        return View.VISIBLE;
    }


    /**
     * This repeats the multi-title visibility checks and adds a non-empty secondary text check, so
     * the separator can only show when its row also shows.
     */
    private int getMultiTitleSeparatorVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaMultiTitle().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(data))) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(data))) {
            return View.GONE;
        }

        return View.VISIBLE;
    }



    /**
     * This adds the secondary-text check to the multi sub-line rule, so the separator never shows
     * without both texts.
     */
    private int getMultiSubLineSeparatorVisibility(VtnHybridCardData data) {
        if (data == null) {
            return View.GONE;
        }

        if (!data.metaMultiSubLine().canShow()) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(data))) {
            return View.GONE;
        }

        if (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(data))) {
            return View.GONE;
        }

        return View.VISIBLE;
    }


    /**
     * The content frame shows when any of the five text rows is allowed by its meta; text
     * emptiness is not checked. Unlike the helpers above, null data returns true and keeps the
     * frame visible.
     */
    private boolean canShowCardContent(VtnHybridCardData data) {
        if (data == null) {
            return true;
        }

        if (data.metaOverLine().canShow()) {
            return true;
        }

        if (data.metaTitle().canShow()) {
            return true;
        }

        if (data.metaSubLine().canShow()) {
            return true;
        }

        if (data.metaMultiTitle().canShow()) {
            return true;
        }

        if (data.metaMultiSubLine().canShow()) {
            return true;
        }

        return false;
    }


    /**
     * Called at the start of every renderCardView with the card view and content id, before the
     * holder is looked up or built.
     */
    public abstract void checkIsVideoExpired(View mCardView, long mLongContentId);
}
