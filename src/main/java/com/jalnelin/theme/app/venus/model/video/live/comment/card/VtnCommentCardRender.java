/*
 * Binds one live-video comment row: the comment's user name, display time and message are set as
 * HTML text, and the avatar is either loaded through Glide with a center crop and rounded corners
 * or swapped for a font-icon fallback when no image URL is present. Child views are looked up once
 * and cached in a holder stored as the card view's tag, so a recycled view skips findViewById.
 * Touches are forwarded to fireOnVtnCardClicked only on ACTION_UP, while an empty click listener
 * keeps the view clickable.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.app.view.VtnJalnelinFontIconV2;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.video.live.comment.object.VtnCommentData;

public abstract class VtnCommentCardRender extends VtnBaseCardRender {

    public VtnCommentCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent) {
        // Passing attachToRoot false applies the parent's layout params but leaves adding the view
        // to the caller.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_comment, parent, false);
    }

    @Override
    public void renderCardView(final View mCardView, final Object item) {
        // Items of any other type are ignored, so the view keeps whatever it showed before.
        if ((item != null) && (item instanceof VtnCommentData)) {
            VtnCommentData data = (VtnCommentData)item;
            // Any tag that is not a holder counts as absent and is replaced at the setTag call
            // below.
            VtnCommentCardVH vh = (mCardView.getTag() instanceof VtnCommentCardVH) ?  (VtnCommentCardVH)mCardView.getTag() : null;
            if(vh == null) {
                vh = new VtnCommentCardVH();
                vh.image = (ImageView) mCardView.findViewById(R.id.image);
                vh.name = (TextView) mCardView.findViewById(R.id.name);
                vh.time = (TextView) mCardView.findViewById(R.id.time);
                vh.message = (TextView) mCardView.findViewById(R.id.message);
                vh.fallback_image = (VtnJalnelinFontIconV2) mCardView.findViewById(R.id.fallback_image);
                mCardView.setTag(vh);
            }
            vh.name.setText(VtnUtils.formatHTML(data.getUserName()));
            vh.time.setText(VtnUtils.formatHTML(data.getDisplayTimeFormatted()));
            vh.message.setText(VtnUtils.formatHTML(data.getMessage()));

            // Both visibilities come from the same empty check, so exactly one of the avatar image
            // and the fallback icon is visible.
            vh.fallback_image.setVisibility(VtnUtils.isEmptyStr(data.getUserProfileImage()) ? View.VISIBLE : View.GONE);
            vh.image.setVisibility(VtnUtils.isEmptyStr(data.getUserProfileImage()) ? View.GONE : View.VISIBLE);

            // With an empty URL no load is started; the image view is already hidden by the line
            // above.
            if(!VtnUtils.isEmptyStr(data.getUserProfileImage())) {
                Glide.with(mContext)
                        .load(data.getUserProfileImage())
                        .apply(getImageRequestOptions())
                        .into(vh.image);
            }

            // Setting any click listener makes the view clickable, so it consumes ACTION_DOWN and
            // receives the rest of the gesture; without it the touch listener below would never
            // see ACTION_UP.
            mCardView.setOnClickListener(getDummyOnClickListener());
            // The inner listener returns false, so after the card-click callback the view's
            // default touch handling (pressed state, click) still runs.
            mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fireOnVtnCardClicked(mCardView, item, null);
                    return false;
                }
            }));
        }
    }

    /**
     * Wraps a listener so it runs only for ACTION_UP; for every other action, or a null event,
     * this returns false without calling the delegate.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isClicked = false;
                if(event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        isClicked = mOnTouchListener.onTouch(v, event);
                    }
                }
                return isClicked;
            }
        };
        return mTouchListener;
    }

    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        return mOnClickListener;
    }

    private BaseRequestOptions<?> getImageRequestOptions() {
        BaseRequestOptions requestOptions = new RequestOptions();
        // CenterCrop first fills the target, then RoundedCorners rounds it with a 50-pixel corner
        // radius.
        requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(50));
        return requestOptions;
    }

}
