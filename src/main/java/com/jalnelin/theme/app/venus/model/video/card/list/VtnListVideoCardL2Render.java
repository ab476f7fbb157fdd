/*
 * Turns one video item into a list card. The card layout is inflated once. Its child views are
 * found on the first render and kept in a holder set as the view's tag, so later renders reuse
 * them. Each render loads the poster, fills the title, category and time text, and shows or hides
 * the time, play-status and arrow holders. It also attaches a touch handler that picks where the
 * card navigates.
 */
package com.jalnelin.theme.app.venus.model.video.card.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;

public abstract class VtnListVideoCardL2Render extends VtnVideoCardRender {

  public VtnListVideoCardL2Render(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(ViewGroup container) {
    // Passing false for attachToRoot returns the inflated card unattached; the container only
    // supplies layout params.
    return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_lh_video_l2, container, false);
  }

  @Override
  public void renderCardView(View cardView, Object object) {
    // Any object that is not a VtnVideoData leaves the card view exactly as it was.
    if (object instanceof VtnVideoData) {
      final VtnVideoData videoData = (VtnVideoData) object;

      VtnListVideoCardL2VH tagVH = null;
      // A reused card view already carries its holder in the tag, so only the first render of a
      // view pays for the findViewById lookups.
      if (cardView.getTag() instanceof VtnListVideoCardL2VH) {
        tagVH = (VtnListVideoCardL2VH) cardView.getTag();
      }

      if (tagVH == null) {
        tagVH = new VtnListVideoCardL2VH();
        tagVH.image = (ImageView) cardView.findViewById(R.id.image);
        tagVH.title = (TextView) cardView.findViewById(R.id.title);
        tagVH.category = (TextView) cardView.findViewById(R.id.category);
        tagVH.hld_time = cardView.findViewById(R.id.hld_time);
        tagVH.time = (TextView) cardView.findViewById(R.id.time);

        tagVH.hld_play_status = cardView.findViewById(R.id.hld_play_status);
        tagVH.play_status = (TextView) cardView.findViewById(R.id.play_status);

        tagVH.hld_right_arrow = cardView.findViewById(R.id.hld_right_arrow);

        cardView.setTag(tagVH);
      }

      // Glide shows the default 16x9 drawable until something loads, and shows the separate
      // thumbnail request as an interim image while the full poster URL loads.
      Glide.with(mContext)
              .load(videoData.getPosterURL(mContext))
              .placeholder(R.drawable.vtn_card_default_16x9)
              .thumbnail(
                      Glide.with(mContext)
                      .load(videoData.getThumb16x9_w150())
              )
              .into(tagVH.image);

      tagVH.title.setText(VtnUtils.formatHTML(videoData.getTitle()));
      tagVH.category.setText(VtnUtils.formatHTML(videoData.getVideoShowName()));


      // The time holder is hidden when neither start nor end time is set, so an empty row never
      // shows.
      String video_time = getVideoStartEndTimeStr(videoData);
      tagVH.hld_time.setVisibility(!isEmptyStr(video_time) ? View.VISIBLE : View.GONE);
      tagVH.time.setText(VtnUtils.formatHTML(video_time));

      tagVH.hld_play_status.setVisibility(videoData.isPlayingNowYN() ? View.VISIBLE: View.GONE);

      tagVH.hld_right_arrow.setVisibility(videoData.canShowRightArrowYN() ? View.VISIBLE: View.GONE);

      cardView.setOnClickListener(getDummyOnClickListener());
      // The inner handler returns false, so it does not report the event as consumed.
      cardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          // A live-page video with a route goes straight to the router. A live-page video without
          // a route fires a card click with the live page's nav URL. Any other video fires a card
          // click with its own nav URL.
          if(videoData.canRedirectLivePageYN()) {
            if(videoData.getLivePageURL().hasRoute()) {
              VtnRouter.routeNavUrl(mContext, videoData.getLivePageURL(), null);
            } else {
              fireOnVtnCardClicked(cardView, videoData.getLivePageURL().getNavURL(), null);
            }
          } else {
            fireOnVtnCardClicked(cardView, videoData.getNavURL(), null);
          }

          return false;
        }
      }));
    }
  }

  /**
   * Joins the formatted start and end times with " - ", skipping any that is empty: start "10:00"
   * and end "11:00" give "10:00 - 11:00", only an end of "11:00" gives "11:00", and neither gives
   * "".
   */
  private String getVideoStartEndTimeStr(VtnVideoData videoData) {
    String tmp = "";

    if ( !isEmptyStr(videoData.getVideoStartTimeFormatted()) ) {
      if ( !isEmptyStr(tmp) ) { tmp += " - "; }
      tmp += videoData.getVideoStartTimeFormatted();
    }

    if ( !isEmptyStr(videoData.getVideoEndTimeFormatted()) ) {
      if ( !isEmptyStr(tmp) ) { tmp += " - "; }
      tmp += videoData.getVideoEndTimeFormatted();
    }

    return tmp;
  }


}
