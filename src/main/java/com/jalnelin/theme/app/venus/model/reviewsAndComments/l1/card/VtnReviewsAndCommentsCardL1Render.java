/*
 * Renders a reviews-and-comments card made of a star-rating frame and a comments frame, which
 * holds a comment input, a submit button, a list of comment items and a button that loads every
 * review. renderCardView binds the views once into a holder, stores the incoming widget in
 * VtnCommentsCardObject under its video id when no entry exists yet, and then draws both frames
 * from that stored entry rather than from the argument. Two network paths, fetching all reviews
 * and submitting a comment, each take the first "ReviewsAndComments" widget in the response,
 * replace mReviewsWidget, store it under the same key and redraw. When offline or on error, each
 * path retries every four seconds on the shared handler. All other methods read mVH, so
 * renderCardView must have built the holder before any of them runs.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.data.reviewsAndComments.VtnCommentsCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.reviewsAndComments.VtnReviewsAndCommentsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.reviewsAndComments.VtnApiGetAllReviewsAndComments;
import com.jalnelin.theme.app.venus.api.reviewsAndComments.VtnApiSubmitComments;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.object.VtnCommentsCardObject;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the rest of the card contract; this class keeps the widget data, the view
 * holder and the retry state for one card.
 */
public abstract class VtnReviewsAndCommentsCardL1Render extends VtnBaseCardRender {
    /**
     * The widget last bound or returned by the server; both request paths read their URLs from it,
     * and it is replaced after each successful response.
     */
    private VtnReviewsAndCommentsWidget mReviewsWidget;
    /**
     * Holder shared by every method; it is either created in renderCardView or taken from the
     * card's tag.
     */
    private VtnReviewsAndCommentsCardL1RenderVH mVH;

    /**
     * Every retry in this class goes through this one handler. Each path posts with its own token
     * and clears only its own pending retry first, so an all-reviews retry and a comment-submit
     * retry can wait at the same time.
     */
    private final Handler mHandler = new Handler();
    private final Object mAllReviewsRetryToken = new Object();
    private final Object mCommentFormRetryToken = new Object();
    /**
     * Key into VtnCommentsCardObject's store, read from the bound widget; every redraw looks the
     * widget and its comment list up by this id.
     */
    String mReviewsAndCommentsVideoID;

    public VtnReviewsAndCommentsCardL1Render(Context context) {
        super(context);
    }

    @Override
    public View getCardView(ViewGroup parent) {
        return (
                LayoutInflater
                        .from(mContext)
                        .inflate(
                            R.layout.vtn_reviews_and_comments_card_l1,
                            parent,
                            false));
    }

    @Override
    public void renderCardView(View card, Object widgetObject) {
        if (widgetObject instanceof VtnReviewsAndCommentsWidget) {
            mReviewsWidget = ((VtnReviewsAndCommentsWidget) widgetObject);

            if (card.getTag() instanceof VtnReviewsAndCommentsCardL1RenderVH) {
                mVH =
                    (VtnReviewsAndCommentsCardL1RenderVH) card.getTag();
            }

            // Returning here is what keeps listeners and the initial fetch-free render from being
            // applied twice to the same card.
            if (mVH != null) {
                return;
            }

            mVH = new VtnReviewsAndCommentsCardL1RenderVH();

            mVH.hld_frame_star_rating = card.findViewById(R.id.hld_frame_star_rating);
            mVH.hld_frame_comments = card.findViewById(R.id.hld_frame_comments);

            mVH.mReviewsFrameVH.hld_title = mVH.hld_frame_star_rating.findViewById(R.id.hld_title);
            mVH.mReviewsFrameVH.title = mVH.hld_frame_star_rating.findViewById(R.id.title);
            mVH.mReviewsFrameVH.hld_sub_line = mVH.hld_frame_star_rating.findViewById(R.id.hld_sub_line);
            mVH.mReviewsFrameVH.sub_line = mVH.hld_frame_star_rating.findViewById(R.id.sub_line);
            mVH.mReviewsFrameVH.ratingBar = mVH.hld_frame_star_rating.findViewById(R.id.ratingBar);

            mVH.mCommentsFrameVH.hld_title = mVH.hld_frame_comments.findViewById(R.id.hld_title);
            mVH.mCommentsFrameVH.title = mVH.hld_frame_comments.findViewById(R.id.title);
            mVH.mCommentsFrameVH.hld_sub_line = mVH.hld_frame_comments.findViewById(R.id.hld_sub_line);
            mVH.mCommentsFrameVH.sub_line = mVH.hld_frame_comments.findViewById(R.id.sub_line);

            mVH.mCommentsFrameVH.hld_input_comment = mVH.hld_frame_comments.findViewById(R.id.hld_input_comment);
            mVH.mCommentsFrameVH.input_comment = mVH.hld_frame_comments.findViewById(R.id.input_comment);
            mVH.mCommentsFrameVH.label_comment = mVH.hld_frame_comments.findViewById(R.id.label_comment);

            mVH.mCommentsFrameVH.hld_btn_action_primary = mVH.hld_frame_comments.findViewById(R.id.hld_btn_action_primary);
            mVH.mCommentsFrameVH.btn_action_primary = mVH.hld_frame_comments.findViewById(R.id.btn_action_primary);
            mVH.mCommentsFrameVH.form_loader = mVH.hld_frame_comments.findViewById(R.id.form_loader);

            mVH.mCommentsFrameVH.hld_form_alert_message = mVH.hld_frame_comments.findViewById(R.id.hld_form_alert_message);
            mVH.mCommentsFrameVH.form_alert_message = mVH.hld_frame_comments.findViewById(R.id.form_alert_message);

            mVH.mCommentsFrameVH.hld_comments_card = mVH.hld_frame_comments.findViewById(R.id.hld_comments_card);
            mVH.mCommentsFrameVH.comments_grid_layout = mVH.hld_frame_comments.findViewById(R.id.comments_grid_layout);

            mVH.mCommentsFrameVH.hld_all_reviews_ratings = mVH.hld_frame_comments.findViewById(R.id.hld_all_reviews_ratings);
            mVH.mCommentsFrameVH.btn_all_reviews_ratings = mVH.hld_frame_comments.findViewById(R.id.btn_all_reviews_ratings);
            mVH.mCommentsFrameVH.comments_loader = mVH.hld_frame_comments.findViewById(R.id.comments_loader);

            // This id must be set before either render method runs, because both look data up by
            // it.
            mReviewsAndCommentsVideoID = mReviewsWidget.getReviewsRatingVideoId();

            // Only a missing entry is filled in; an existing entry for the same video id is kept,
            // and the render below shows that stored data, not the widget just passed in.
            VtnReviewsAndCommentsWidget vtnReviewsAndCommentsWidget =
                    VtnCommentsCardObject.getVtnReviewsAndCommentsWidget(mReviewsAndCommentsVideoID);
            if (vtnReviewsAndCommentsWidget == null) {
                VtnCommentsCardObject.addReviewsAndCommentsWidget(mReviewsWidget, false);
            }
            // The frame is drawn before the list so that visibility flags are set first;
            // renderCommentsCard then rebuilds the item rows.
            renderRatingAndCommentFrame();
            renderCommentsCard();
            mVH.mCommentsFrameVH.btn_action_primary.setText(
                    VtnUtils.formatHTML(
                        mReviewsWidget.getFormActionButtonPrimary().getLabel()
                            )
                    );
            // Each action is fired from the touch listener wrapped by VtnUtils.getTouchUpListener;
            // the click listener is a VtnUtils placeholder. Each inner onTouch returns false.
            mVH.mCommentsFrameVH.btn_action_primary.setOnClickListener(
                    VtnUtils.getDummyOnClickListener()
            );
            mVH.mCommentsFrameVH.btn_action_primary.setOnTouchListener(
                    VtnUtils.getTouchUpListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    triggerCommentsFormAction();
                                    return false;
                                }
                            }
                    ));

            mVH.mCommentsFrameVH.btn_all_reviews_ratings.setText(
                    VtnUtils.formatHTML(
                        mReviewsWidget.getActionButtonPrimary().getLabel()
                    ));

            mVH.mCommentsFrameVH.btn_all_reviews_ratings.setOnClickListener(
                    VtnUtils.getDummyOnClickListener()
            );
            mVH.mCommentsFrameVH.btn_all_reviews_ratings.setOnTouchListener(
                    VtnUtils.getTouchUpListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    executeGetAllReviewsRatings();
                                    return false;
                                }
                            }
                    ));

            mVH.mCommentsFrameVH.input_comment.setOnClickListener(
                    VtnUtils.getDummyOnClickListener()
            );
            // Tapping the input schedules the delayed focus logic in setFocusOnCommentInputBox.
            mVH.mCommentsFrameVH.input_comment.setOnTouchListener(
                    VtnUtils.getTouchUpListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    setFocusOnCommentInputBox();
                                    return false;
                                }
                            }
                    ));

            card.setTag(mVH);
        }
    }

    /**
     * Focus work runs 500 ms after the tap, on the input view's own queue. It makes the field
     * focusable, requests focus and restores the placeholder hint. When the normalized text is
     * empty, the field is set to a single space and then cleared, so any leftover whitespace is
     * gone before focus is requested again. When there is text and the cursor is hidden, the field
     * is rewritten with the normalized text and the selection is moved to its end. For example, "
     * hi " becomes whatever VtnUtils.normalizeText returns, with the cursor after its last
     * character.
     */
    private void setFocusOnCommentInputBox() {
        VtnLog.debug("setFocusOnCommentInputBox");

        if (mVH.mCommentsFrameVH.input_comment == null) {
            return;
        }

        mVH.mCommentsFrameVH.input_comment
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mVH.mCommentsFrameVH.input_comment.setFocusable(true);
                                mVH.mCommentsFrameVH.input_comment.setFocusableInTouchMode(true);
                                mVH.mCommentsFrameVH.input_comment.requestFocus();

                                mVH.mCommentsFrameVH.input_comment.setHint(
                                        VtnUtils.formatHTML(
                                                mReviewsWidget.getVtnNodeDataCommentsField().getPlaceHolder()
                                        )
                                );

                                String text = VtnUtils.normalizeText(
                                        mVH.mCommentsFrameVH.input_comment.getText().toString());

                                if (VtnUtils.isEmptyStr(text)) {
                                    VtnLog.debug("text empty");
                                    mVH.mCommentsFrameVH.input_comment.setText(" ");
                                    mVH.mCommentsFrameVH.input_comment.getText().clear();
                                    mVH.mCommentsFrameVH.input_comment.setFocusable(true);
                                    mVH.mCommentsFrameVH.input_comment.setFocusableInTouchMode(true);
                                    mVH.mCommentsFrameVH.input_comment.requestFocus();
                                    return;
                                }

                                VtnLog.debug("text not empty");

                                int textLen = text.length();
                                if (textLen <= 0) {
                                    return;
                                }

                                VtnLog.debug("text length: " + textLen);
                                // Text is rewritten only while the cursor is hidden, so a user
                                // already editing keeps their cursor position.
                                if (!mVH.mCommentsFrameVH.input_comment.isCursorVisible()) {
                                    mVH.mCommentsFrameVH.input_comment.getText().clear();
                                    mVH.mCommentsFrameVH.input_comment.setText(text);
                                    mVH.mCommentsFrameVH.input_comment.setSelection(
                                            mVH.mCommentsFrameVH.input_comment.getText().length()
                                    );
                                }
                                mVH.mCommentsFrameVH.input_comment.setFocusable(true);
                                mVH.mCommentsFrameVH.input_comment.setFocusableInTouchMode(true);
                                mVH.mCommentsFrameVH.input_comment.requestFocus();
                            }
                        }, 500
                );
    }

    /**
     * Draws both frames' titles, sub-lines, hint and visibility from the stored widget for the
     * current video id, and does nothing when none is stored.
     */
    private void renderRatingAndCommentFrame() {
        VtnReviewsAndCommentsWidget vtnReviewsAndCommentsWidget =
                VtnCommentsCardObject.getVtnReviewsAndCommentsWidget(mReviewsAndCommentsVideoID);

        if (vtnReviewsAndCommentsWidget == null) {
            return;
        }

        // When the comments field meta cannot be shown, the card switches to a read-only mode: the
        // rating frame, the input and the submit button are all hidden.
        boolean showNormalMode =
                vtnReviewsAndCommentsWidget.getVtnNodeMetaCommentsField().canShow();

        mVH.hld_frame_star_rating.setVisibility(
                showNormalMode ? View.VISIBLE : View.GONE
        );
        mVH.mCommentsFrameVH.input_comment.setVisibility(
                showNormalMode ? View.VISIBLE : View.GONE
        );
        mVH.mCommentsFrameVH.hld_btn_action_primary.setVisibility(
                showNormalMode ? View.VISIBLE : View.GONE
        );

        mVH.mReviewsFrameVH.title.setText(
                VtnUtils.formatHTML(
                    vtnReviewsAndCommentsWidget.getVtnNodeDataRatingField().getTitle()
                ));

        mVH.mReviewsFrameVH.sub_line.setText(
                VtnUtils.formatHTML(
                    vtnReviewsAndCommentsWidget.getVtnNodeDataRatingField().subLine().getFormattedText()
                ));

        mVH.mCommentsFrameVH.title.setText(
                VtnUtils.formatHTML(
                    vtnReviewsAndCommentsWidget.getVtnNodeDataCommentsField().getTitle()
                )
        );

        mVH.mCommentsFrameVH.sub_line.setText(
                VtnUtils.formatHTML(
                    vtnReviewsAndCommentsWidget.getVtnNodeDataCommentsField().subLine().getFormattedText()
                )
        );

        mVH.mCommentsFrameVH.input_comment.setHint(
                VtnUtils.formatHTML(
                    vtnReviewsAndCommentsWidget.getVtnNodeDataCommentsField().getPlaceHolder()
                )
        );

        // The label's visibility follows the widget's sub-line meta. Its text is the comments
        // field label in normal mode and the widget's own sub-line in read-only mode.
        mVH.mCommentsFrameVH.label_comment.setVisibility(
                vtnReviewsAndCommentsWidget.metaSubLine().canShow()
                        ? View.VISIBLE : View.GONE
        );

        mVH.mCommentsFrameVH.label_comment.setText(
                showNormalMode
                        ? VtnUtils.formatHTML(vtnReviewsAndCommentsWidget.getVtnNodeDataCommentsField().getLabel())
                        : VtnUtils.formatHTML(vtnReviewsAndCommentsWidget.subLine().getFormattedText())
        );

        // The all-reviews button holder follows the primary action meta; a later fetch response
        // can change it, because this method runs again after each response.
        boolean showAllReviewsRatings =
                vtnReviewsAndCommentsWidget.metaActionButtonPrimary().canShow();

        mVH.mCommentsFrameVH.hld_all_reviews_ratings.setVisibility(
                showAllReviewsRatings ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Rebuilds the comment rows from the list stored for the current video id. Clearing the grid
     * first means repeated calls after each response replace rows instead of appending duplicates.
     * A null list leaves the grid empty, and null items are skipped.
     */
    private void renderCommentsCard() {
        List<VtnCommentsCardData> commentsCardDataList =
                VtnCommentsCardObject.getCommentsCardList(mReviewsAndCommentsVideoID);

        if (mVH == null) {
            return;
        }

        VtnLog.debug("renderCommentsCard");

        mVH.mCommentsFrameVH.comments_grid_layout.removeAllViews();

        if (commentsCardDataList != null) {
            for (int i = 0; i < commentsCardDataList.size(); i++) {
                VtnCommentsCardData commentsCardData = commentsCardDataList.get(i);
                View card = getCommentsCardItemView(commentsCardData);
                if (card != null) {
                    mVH.mCommentsFrameVH.comments_grid_layout.addView(card);
                }
            }
        }
    }

    /**
     * Builds one detached comment row, returning null when there is no holder or no data. The row
     * is inflated against the grid with attachToRoot false, because renderCommentsCard adds it
     * itself.
     */
    private View getCommentsCardItemView(VtnCommentsCardData commentsCardData) {
        if (mVH == null) {
            return null;
        }
        if (commentsCardData == null) {
            return null;
        }

        View card =
                LayoutInflater
                .from(mContext)
                .inflate(
                        R.layout.vtn_card_comment_line_item_l2,
                        mVH.mCommentsFrameVH.comments_grid_layout,
                        false
                        );

        ImageView image = card.findViewById(R.id.image);
        TextView title = card.findViewById(R.id.title);

        View hld_sub_line = card.findViewById(R.id.hld_sub_line);
        TextView sub_line = card.findViewById(R.id.sub_line);

        View hld_description = card.findViewById(R.id.hld_description);
        TextView description = card.findViewById(R.id.description);

        View hld_star_rating = card.findViewById(R.id.hld_star_rating);
        RatingBar ratingBar = card.findViewById(R.id.ratingBar);

        ImageView fallback_image = card.findViewById(R.id.fallback_image);

        // The item's rating bar only displays a value and takes no input.
        ratingBar.setEnabled(false);

        title.setText(VtnUtils.formatHTML(commentsCardData.getTitle()));
        hld_sub_line.setVisibility(
                commentsCardData.meta_subLine().canShow()
                        ? View.VISIBLE : View.GONE
        );
        sub_line.setText(
                VtnUtils.formatHTML(
                        commentsCardData.subLine().getFormattedText()
                )
        );
        // The description block is shown only when its formatted text is non-empty, while the
        // sub-line block follows its meta flag.
        hld_description.setVisibility(
                (VtnUtils.isEmptyStr(commentsCardData.description().getFormattedText()) == false)
                        ? View.VISIBLE : View.GONE
        );
        description.setText(
                VtnUtils.formatHTML(
                        commentsCardData.description().getFormattedText()
                )
        );

        // Exactly one of the thumbnail and the fallback image is visible. Glide loads the 1x1
        // thumbnail only when its URL is non-empty.
        fallback_image.setVisibility(VtnUtils.isEmptyStr(commentsCardData.getThumb_r1x1_w640()) ? View.VISIBLE : View.GONE);
        image.setVisibility(!VtnUtils.isEmptyStr(commentsCardData.getThumb_r1x1_w640()) ? View.VISIBLE : View.GONE);

        if (!VtnUtils.isEmptyStr(commentsCardData.getThumb_r1x1_w640())) {
            Glide
                    .with(mContext)
                    .load(commentsCardData.getThumb_r1x1_w640())
                    .apply(getImageRequestOptions())
                    .into(image);
        }

        // Only the exact string "0" hides the bar. For example, "4.5" shows 4.5 stars, an empty or
        // null value becomes "0" and is hidden, and "0.0" is shown with zero stars.
        if (getRatingBarValue(commentsCardData).equals("0") == false) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Float.parseFloat(getRatingBarValue(commentsCardData)));
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        return card;
    }

    /**
     * Returns the item's rating string, or "0" when the data is null or the value is empty, so the
     * caller always has a non-null string to compare and parse.
     */
    private String getRatingBarValue(VtnCommentsCardData commentsCardData) {
        String ratingValue = "0";

        if (commentsCardData == null) {
            return ratingValue;
        }

        String tmpRatingValue =
                commentsCardData.getVtnNodeDataRatingField().getRatingValue();

        if (!VtnUtils.isEmptyStr(tmpRatingValue)) {
            ratingValue = tmpRatingValue;
        }
        return ratingValue;
    }

    /**
     * Checks the form before submitting. Any earlier alert is hidden first, then the check fails
     * only when both the star rating is at most 0 and the normalized comment is empty. For
     * example, 3 stars with no text passes, 0 stars with "nice" passes, and 0 stars with blank
     * text shows the please-enter-comments alert on the error background.
     */
    private boolean isValidFormFields() {
        if (mVH.mReviewsFrameVH == null) {
            return false;
        }

        String commentsText =
                VtnUtils.normalizeText(mVH.mCommentsFrameVH.input_comment.getText().toString());

        float ratingValue =
                mVH.mReviewsFrameVH.ratingBar.getRating();

        String formAlertMessage = null;

        mVH.mCommentsFrameVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mCommentsFrameVH.form_alert_message.setVisibility(View.GONE);

        if ((ratingValue <= 0) && VtnUtils.isEmptyStr(commentsText)) {
            formAlertMessage = mContext.getString(R.string.vstr_please_enter_comments);
        }

        if (formAlertMessage != null) {
            mVH.mCommentsFrameVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCommentsFrameVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCommentsFrameVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mCommentsFrameVH.form_alert_message.setText(formAlertMessage);
            return false;
        }

        return true;
    }

    /**
     * Loads the full review list. The loader replaces the button until
     * handleOnGetAllReviewsRatingsResponse restores it. When offline, the whole method is
     * re-posted 4 * 1000 = 4000 ms later on uptime. Clearing this path's token first keeps at most
     * one such retry pending, and a retry stops once mContext is null.
     */
    private void executeGetAllReviewsRatings() {
        if (mVH == null) {
            return;
        }

        if (mReviewsWidget == null) {
            return;
        }

        mVH.mCommentsFrameVH.comments_loader.setVisibility(View.VISIBLE);
        mVH.mCommentsFrameVH.hld_all_reviews_ratings.setVisibility(View.GONE);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(mAllReviewsRetryToken);
            mHandler.postAtTime(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }
                            executeGetAllReviewsRatings();
                        }
                    },
                    mAllReviewsRetryToken,
                    SystemClock.uptimeMillis() + (4 * 1000));
            return;
        }

        // The URL and its parameters come from the current widget's primary action, so a retry
        // after a response uses the replaced widget's URL.
        VtnNodeUrl apiUrl = mReviewsWidget.getActionButtonPrimary().getDataURL();

        new VtnApiGetAllReviewsAndComments(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }

                handleOnGetAllReviewsRatingsResponse(response);
            }

            @Override
            protected void onError() {
                // A failed request retries on the same schedule and token as the offline case, and
                // the loader stays visible while it waits.
                mHandler.removeCallbacksAndMessages(mAllReviewsRetryToken);
                mHandler.postAtTime(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }
                                executeGetAllReviewsRatings();
                            }
                        },
                        mAllReviewsRetryToken,
                        SystemClock.uptimeMillis() + (4 * 1000));
            }
        }
                .setUrlParams(apiUrl.getUrlParams())
                .fetch(apiUrl.getDataURL());
    }

    /**
     * Restores the loader and button before any check, so the card leaves its loading state even
     * when the response is null or lacks a "response" object or widgets. Only the first
     * "ReviewsAndComments" widget in the page is used. It replaces mReviewsWidget and the stored
     * entry, with the false flag as in renderCardView, and both frames are then redrawn from the
     * store.
     */
    private void handleOnGetAllReviewsRatingsResponse(JSONObject response) {
        if (mContext == null) {
            return;
        }

        mVH.mCommentsFrameVH.comments_loader.setVisibility(View.GONE);
        mVH.mCommentsFrameVH.hld_all_reviews_ratings.setVisibility(View.VISIBLE);

        if (response == null) {
            return;
        }

        response = response.optJSONObject("response");
        if (response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);
        JSONArray jsonArrayWidgets = vtnPageData.getWidgets();

        if (jsonArrayWidgets == null) {
            return;
        }

        for (int i = 0; i < jsonArrayWidgets.length(); i++) {
            JSONObject jsonArrayWidgetsObj = jsonArrayWidgets.optJSONObject(i);
            if (jsonArrayWidgetsObj == null) {
                continue;
            }

            String widgetType = new VtnWidget(jsonArrayWidgetsObj).getType();
            if ("ReviewsAndComments".equals(widgetType)) {
                mReviewsWidget =
                        new VtnReviewsAndCommentsWidget(jsonArrayWidgetsObj);

                VtnLog.trace("SK_TRACE: All action" + mReviewsWidget.getCommentsCard().size());

                VtnCommentsCardObject.addReviewsAndCommentsWidget(mReviewsWidget, false);
                break;
            }
        }

        if (mReviewsWidget != null) {
            renderRatingAndCommentFrame();
            renderCommentsCard();
        }
    }

    /**
     * Validation runs before anything is locked, so a rejected form shows its alert and keeps the
     * input usable. A valid form shows the loader, disables the input and hides the submit button
     * until handleOnCommentsFormResponse re-enables them.
     */
    private void triggerCommentsFormAction() {
        if (!isValidFormFields()) {
            return;
        }

        mVH.mCommentsFrameVH.form_loader.setVisibility(View.VISIBLE);
        mVH.mCommentsFrameVH.input_comment.setEnabled(false);
        mVH.mCommentsFrameVH.hld_btn_action_primary.setVisibility(View.GONE);

        executeCommentFormAction();
    }

    /**
     * Sends the comment text and star rating. Offline and error cases re-post this method after
     * 4000 ms under its own token, and each retry re-reads the field and the rating bar, which the
     * disabled input keeps unchanged. Validation is not repeated on retries.
     */
    private void executeCommentFormAction() {
        if (mVH == null) {
            return;
        }

        if (mReviewsWidget == null) {
            return;
        }

        // Despite its name, this holds the normalized comment text, which is sent as the comment.
        String nameText =
                VtnUtils.normalizeText(mVH.mCommentsFrameVH.input_comment.getText().toString());

        float ratingValue =
                mVH.mReviewsFrameVH.ratingBar.getRating();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(mCommentFormRetryToken);
            mHandler.postAtTime(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }
                            executeCommentFormAction();
                        }
                    },
                    mCommentFormRetryToken,
                    SystemClock.uptimeMillis() + (4 * 1000));
            return;
        }

        VtnNodeUrl apiUrl = mReviewsWidget.getFormActionButtonPrimary().getDataURL();

        new VtnApiSubmitComments(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }

                handleOnCommentsFormResponse(response);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(mCommentFormRetryToken);
                mHandler.postAtTime(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }
                                executeCommentFormAction();
                            }
                        },
                        mCommentFormRetryToken,
                        SystemClock.uptimeMillis() + (4 * 1000));
            }
        }
                .setUrlParams(apiUrl.getUrlParams())
                .set_comment(nameText)
                .set_rating(String.valueOf(ratingValue))
                .fetch(apiUrl.getDataURL());
    }

    /**
     * Unlocks the form, then clears the comment and resets the rating to 0 for every response,
     * including null or empty ones. The first "ReviewsAndComments" widget found is stored with the
     * true flag, unlike the false used for fetches, before the frames are redrawn.
     */
    private void handleOnCommentsFormResponse(JSONObject response) {
        if (mContext == null) {
            return;
        }

        mVH.mCommentsFrameVH.form_loader.setVisibility(View.GONE);
        mVH.mCommentsFrameVH.input_comment.setEnabled(true);
        mVH.mCommentsFrameVH.hld_btn_action_primary.setVisibility(View.VISIBLE);

        mVH.mCommentsFrameVH.input_comment.getText().clear();
        mVH.mReviewsFrameVH.ratingBar.setRating(0.0f);

        if (response == null) {
            return;
        }

        response = response.optJSONObject("response");
        if (response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);
        JSONArray jsonArrayWidgets = vtnPageData.getWidgets();

        if (jsonArrayWidgets == null) {
            return;
        }

        for (int i = 0; i < jsonArrayWidgets.length(); i++) {
            JSONObject jsonArrayWidgetsObj = jsonArrayWidgets.optJSONObject(i);
            if (jsonArrayWidgetsObj == null) {
                continue;
            }

            String widgetType = new VtnWidget(jsonArrayWidgetsObj).getType();
            if ("ReviewsAndComments".equals(widgetType)) {
                mReviewsWidget =
                        new VtnReviewsAndCommentsWidget(jsonArrayWidgetsObj);

                VtnCommentsCardObject.addReviewsAndCommentsWidget(mReviewsWidget, true);
                break;
            }
        }

        // The toast is reached only when the response has a widgets array, and it shows the page's
        // message whether or not a matching widget was found.
        Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();

        if (mReviewsWidget != null) {
            renderRatingAndCommentFrame();
            renderCommentsCard();
        }
    }

    /**
     * Each call builds new options: the image is center-cropped first, and the result then gets
     * corners rounded with a 50 px radius.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        BaseRequestOptions<RequestOptions> options =
                new RequestOptions();

        options.transform(
                new CenterCrop(),
                new RoundedCorners(50)
        );

        return options;
    }
}
