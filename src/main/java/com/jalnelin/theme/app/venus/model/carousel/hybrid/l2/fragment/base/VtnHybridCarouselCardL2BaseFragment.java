/*
 * Abstract base for L2 hybrid carousel card pages: subclasses supply only the layout resource, and
 * the base does the rest. onCreateView inflates that layout and calls setupVtnLayout.
 * setupVtnLayout rebuilds VtnHybridCardData from the "vtn_object" argument and fills the view
 * holder. For each text element it sets visibility from the card's metadata, and text, line limit,
 * gravity and size from VtnHybridCarouselProperty. It then draws the badges, loads a 3x4 or 16x9
 * poster, and positions the content, buttons and badges with layout params. Finally it wires touch
 * listeners that report navigation URLs to a VtnCardClickHandler host.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeBadges;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.carousel.property.VtnHybridCarouselProperty;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnHybridCarouselCardL2BaseFragment extends Fragment {
  private String TAG = getClass().getSimpleName();

  /**
   * The three layout-param objects are created fresh in each setupVtnLayout call; the linear one
   * is shared by both button holders.
   */
  private FrameLayout.LayoutParams mFrameLayoutParams;
  private LinearLayout.LayoutParams mLinearLayoutParams;
  private FrameLayout.LayoutParams mBadgesFrameLayoutParams;
  private VtnHybridCardData mVtnHybridCardData = null;

  private Context mContext = null;
  private View mRootView = null;

  private VtnCardClickHandler mVtnCardClickHandler = null;

  /**
   * Filled in setupVtnLayout; renderBadges and the badge helpers return early, or return null,
   * while it is unset.
   */
  private VtnHybridCarouselCardL2BaseFragmentVH mVH = null;

  /**
   * Runs before onCreateView, so mContext is ready for the resource and inflater calls in
   * setupVtnLayout. Without a VtnCardClickHandler host, taps are dropped.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
    if (context instanceof VtnCardClickHandler) {
      mVtnCardClickHandler = (VtnCardClickHandler) context;
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(getVtnCarouselLayoutResource(), container, false);
    setupVtnLayout();
    return mRootView;
  }

  /**
   * The layout must contain every id looked up in setupVtnLayout, since each found view is used
   * without a null check.
   */
  abstract protected int getVtnCarouselLayoutResource();

  /**
   * Skips everything when there is no root view or the fragment is detached. Missing arguments or
   * unparseable JSON (the error is logged) become an empty object, so the card data is always
   * built from here on.
   */
  private void setupVtnLayout() {

    if (mRootView == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    Bundle args = getArguments();
    String json = (args != null) ? args.getString("vtn_object", "{}") : "{}";
    JSONObject data = null;
    try {
      data = new JSONObject(json);
    } catch (JSONException e) {
      VtnLog.e(TAG, e.getMessage());
    }

    if (data == null) {
      data = new JSONObject();
    }

    mVtnHybridCardData = new VtnHybridCardData(data);

    mFrameLayoutParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    mLinearLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    mBadgesFrameLayoutParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    mVH = new VtnHybridCarouselCardL2BaseFragmentVH();

    mVH.hld_card_content = mRootView.findViewById(R.id.hld_card_content);

    mVH.mImageView = (ImageView) mRootView.findViewById(R.id.image);

    mVH.hld_full_gradient = mRootView.findViewById(R.id.hld_full_gradient);
    mVH.hld_content_gradient = mRootView.findViewById(R.id.hld_content_gradient);

    mVH.hld_title = mRootView.findViewById(R.id.hld_title);
    mVH.title = (TextView) mRootView.findViewById(R.id.title);

    mVH.hld_sub_text = mRootView.findViewById(com.jalnelin.render.lib.hybrid.R.id.hld_sub_text);
    mVH.sub_text = (TextView) mRootView.findViewById(com.jalnelin.render.lib.hybrid.R.id.sub_text);

    mVH.hld_description = mRootView.findViewById(R.id.hld_description);
    mVH.description = (TextView) mRootView.findViewById(R.id.description);

    mVH.hld_btn_action_primary = mRootView.findViewById(R.id.hld_btn_action_primary);
    mVH.btn_action_primary = (TextView) mRootView.findViewById(R.id.btn_action_primary);

    mVH.hld_btn_action_secondary = mRootView.findViewById(R.id.hld_btn_action_secondary);
    mVH.btn_action_secondary = (TextView) mRootView.findViewById(R.id.btn_action_secondary);

    mVH.hld_badges = mRootView.findViewById(R.id.hld_badges);
    mVH.hld_badges_container = mRootView.findViewById(R.id.hld_badges_container);

    mVH.badges_grid_layout = (GridLayout) mRootView.findViewById(R.id.badges_grid_layout);

    mVH.hld_over_line = mRootView.findViewById(R.id.hld_over_line);
    mVH.over_line = (TextView) mRootView.findViewById(R.id.over_line);
    // Each text block follows the same pattern: the hld_ container is shown or hidden by the
    // metadata's canShow, while the TextView's text, maxLines, gravity and size are set whatever
    // the visibility.
    mVH.hld_over_line.setVisibility(
        (mVtnHybridCardData.metaOverLine().canShow()) ? View.VISIBLE : View.GONE);
    mVH.over_line.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.overLine().getFormattedText()));
    mVH.over_line.setMaxLines(mVtnHybridCardData.metaOverLine().maxLine());
    mVH.over_line.setGravity(VtnHybridCarouselProperty.getHybridCarousel_L2_OverLineAlignment(mVtnHybridCardData));
    mVH.over_line.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_OverLine_TextSize(mVtnHybridCardData));

    mVH.hld_title.setVisibility(
        (mVtnHybridCardData.metaTitle().canShow()) ? View.VISIBLE : View.GONE);
    mVH.title.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.getTitle()));
    mVH.title.setMaxLines(mVtnHybridCardData.metaTitle().maxLine());
    mVH.title.setGravity(VtnHybridCarouselProperty.getHybridCarousel_L2_TitleAlignment(mVtnHybridCardData));
    mVH.title.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_Title_TextSize(mVtnHybridCardData));

    mVH.hld_sub_text.setVisibility(
        (mVtnHybridCardData.metaSubLine().canShow()) ? View.VISIBLE : View.GONE);
    mVH.sub_text.setGravity(VtnHybridCarouselProperty.getHybridCarousel_L2_SubLineAlignment(mVtnHybridCardData));
    mVH.sub_text.setMaxLines(mVtnHybridCardData.metaSubLine().maxLine());
    mVH.sub_text.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.subLine().getFormattedText()));
    mVH.sub_text.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_Subline_TextSize(mVtnHybridCardData));

    mVH.hld_description.setVisibility(
        (mVtnHybridCardData.metaDescription().canShow()) ? View.VISIBLE : View.GONE);
    mVH.description.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.getDescription()));
    mVH.description.setMaxLines(mVtnHybridCardData.metaDescription().maxLine());
    mVH.description.setGravity(VtnHybridCarouselProperty.getHybridCarousel_L2_descriptionAlignment(mVtnHybridCardData));
    mVH.description.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_Description_TextSize(mVtnHybridCardData));

    mVH.hld_btn_action_primary.setVisibility(
        (mVtnHybridCardData.metaActionButtonPrimary().canShow()) ? View.VISIBLE : View.GONE);
    mVH.btn_action_primary.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.getActionButtonPrimary().getLabel()));

    mVH.hld_btn_action_secondary.setVisibility(
        (mVtnHybridCardData.metaActionButtonSecondary().canShow()) ? View.VISIBLE : View.GONE);
    mVH.btn_action_secondary.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.getActionButtonSecondary().getLabel()));

    mVH.hld_badges.setVisibility(
        (mVtnHybridCardData.metaBadges().canShow()) ? View.VISIBLE : View.GONE);

    // Runs after hld_badges visibility is set and refills the grid even when the badges container
    // is hidden.
    renderBadges(mVtnHybridCardData);


    // isCardRatio3x4 picks the portrait poster; any other card ratio gets the 16x9 URL.
    String vtnPosterURL =
        (mVtnHybridCardData.isCardRatio3x4())
            ? mVtnHybridCardData.getPosterURL_r3x4()
            : mVtnHybridCardData.getPosterURL_r16x9();
    Glide.with(mVH.mImageView).load(vtnPosterURL).into(mVH.mImageView);

    // Gravity and margins both come from the card's content alignment;
    // getHybridCard_L2_ContentAlignmentMargin writes the margins into this same params object.
    if (mFrameLayoutParams != null) {
      mFrameLayoutParams.gravity = VtnHybridCarouselProperty.getHybridCarousel_L2_ContentAlignment(mVtnHybridCardData);
      getHybridCard_L2_ContentAlignmentMargin(mVtnHybridCardData, mFrameLayoutParams);
      mVH.hld_card_content.setLayoutParams(mFrameLayoutParams);
    }

    if (mLinearLayoutParams != null) {
      mLinearLayoutParams.gravity = VtnHybridCarouselProperty.getHybridCarousel_L2_ButtonAlignment(mVtnHybridCardData);

      // The same LayoutParams instance goes to both button holders, so a change made for one
      // applies to the other.
      mVH.hld_btn_action_primary.setLayoutParams(mLinearLayoutParams);
      mVH.hld_btn_action_secondary.setLayoutParams(mLinearLayoutParams);
    }

    if (mBadgesFrameLayoutParams != null) {
      // Replaces the MATCH_PARENT width set at construction, so the badges container wraps its
      // content and the gravity can place it inside its parent.
      mBadgesFrameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      mBadgesFrameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      mBadgesFrameLayoutParams.gravity = VtnHybridCarouselProperty.getHybridCarousel_L2_BadgesAlignment(mVtnHybridCardData);
      mVH.hld_badges_container.setLayoutParams(mBadgesFrameLayoutParams);
    }

    // A boolean resource decides whether both buttons get the rounded secondary background; when
    // it is false, the layout's own backgrounds stay.
    boolean canShow_btn_secondary_rounded =
        mContext.getResources().getBoolean(R.bool.vtn_can_show_btn_secondary_rounded);
    if (canShow_btn_secondary_rounded) {
      mVH.btn_action_primary.setBackground(
          mContext.getResources().getDrawable(R.drawable.vtn_btn_secondary_rounded));
      mVH.btn_action_secondary.setBackground(
          mContext.getResources().getDrawable(R.drawable.vtn_btn_secondary_rounded));
    }

    // The gradient background resource is applied even when the overlay is hidden.
    mVH.hld_full_gradient.setVisibility((!mVtnHybridCardData.metaGradient().canShow()) ? View.GONE : View.VISIBLE);
    mVH.hld_full_gradient.setBackgroundResource(VtnHybridCarouselProperty.getHybridCarousel_L2_GradientRes(mVtnHybridCardData));

    // Called last because it needs mVtnHybridCardData and the view holder's buttons to be in
    // place.
    setupVtnClickHandler();
  }

  private void setupVtnClickHandler() {

    if (mRootView == null) {
      return;
    }

    if (mVtnHybridCardData == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Setting a click listener makes the root view clickable in Android; navigation is reported
    // from the touch listener. A card tap sends getActionPrimary() and its params, while each
    // button's listener sends that button's own URL.
    mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());

    mRootView.setOnTouchListener(
        VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(
                    mRootView,
                    mVtnHybridCardData.getActionPrimary(),
                    mVtnHybridCardData.getActionPrimary().getUrlParams());
                return false;
              }
            }));

    mVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());

    mVH.btn_action_primary.setOnTouchListener(
        VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(
                    mRootView,
                    mVtnHybridCardData.getActionButtonPrimary().getNavURL(),
                    mVtnHybridCardData.getActionButtonPrimary().getNavURL().getUrlParams());
                return false;
              }
            }));

    mVH.btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());

    mVH.btn_action_secondary.setOnTouchListener(
        VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(
                    mRootView,
                    mVtnHybridCardData.getActionButtonSecondary().getNavURL(),
                    mVtnHybridCardData.getActionButtonSecondary().getNavURL().getUrlParams());
                return false;
              }
            }));
  }

  /**
   * Forwards navURL and urlParams to the handler found in onAttach, or does nothing when there is
   * none.
   */
  private void fireOnVtnCardClicked(View view, Object navURL, Map<String, String> urlParams) {
    if (mVtnCardClickHandler != null) {
      mVtnCardClickHandler.handleVtnCardClick(navURL, urlParams);
    }
  }

  /**
   * Clears the grid first so repeat calls don't stack badges. A separator goes before every badge
   * but the first, so badges A, B, C give A, sep, B, sep, C: five children. A null badge adds no
   * view of its own, but the separator before it is still added.
   */
  private void renderBadges(VtnHybridCardData item) {
    if (mVH == null) {
      return;
    }

    if (item == null) {
      return;
    }

    mVH.badges_grid_layout.removeAllViews();

    List<VtnNodeBadges> badgesList = item.getBadges();
    if (badgesList != null) {
      for (int cnt = 0; cnt < badgesList.size(); cnt++) {
        View viewBadgesLineItem = getBadgesLineItemView(badgesList.get(cnt));
        if (cnt > 0) {
          mVH.badges_grid_layout.addView(getBadgesLineItemViewAsSeparator(item));
        }
        if (viewBadgesLineItem != null) {
          mVH.badges_grid_layout.addView(viewBadgesLineItem);
        }
      }
    }
  }

  /**
   * Inflates with the grid as parent but without attaching, so the caller adds it. Returns null
   * when the holder or the badge is missing.
   */
  private View getBadgesLineItemView(VtnNodeBadges badgesItem) {
    if (mVH == null) {
      return null;
    }
    if (badgesItem == null) {
      return null;
    }

    View view =
        LayoutInflater.from(mContext)
            .inflate(com.jalnelin.render.lib.hybrid.R.layout.vtn_badges_line_item, mVH.badges_grid_layout, false);
    TextView tv = (TextView) view.findViewById(com.jalnelin.render.lib.hybrid.R.id.title);
    tv.setText(getBadgesLineItemStr(badgesItem));

    tv.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_Badges_TextSize(mVtnHybridCardData));
    return view;
  }

  /**
   * Uses the same line-item layout as a badge, so the separator matches the badge text size.
   * "middledot" gives a bullet and "hyphen" a dash; any other value leaves the layout's default
   * text.
   */
  private View getBadgesLineItemViewAsSeparator(VtnHybridCardData item) {
    if (mVH == null) {
      return null;
    }

    View view =
        LayoutInflater.from(mContext)
            .inflate(com.jalnelin.render.lib.hybrid.R.layout.vtn_badges_line_item, mVH.badges_grid_layout, false);
    TextView tv = (TextView) view.findViewById(com.jalnelin.render.lib.hybrid.R.id.title);
    tv.setTextSize(VtnHybridCarouselProperty.getHybridCard_L1_Badges_TextSize(item));

    String s = item.metaBadges().separator();
    switch (s) {
      case "middledot":
        tv.setText("\u2022");
        break;
      case "hyphen":
        tv.setText("-");
        break;
    }
    return view;
  }

  /**
   * Returns the badge label, or an empty string when the badge is null or VtnUtils.isEmptyStr
   * finds its label empty.
   */
  private String getBadgesLineItemStr(VtnNodeBadges badgesItem) {
    if (badgesItem == null) {
      return "";
    }
    String item = "";

    String text = badgesItem.getLabel();
    if (!VtnUtils.isEmptyStr(text)) {
      item += text;
    }
    return item;
  }

    /**
     * Maps the content alignment string to a slot from 0 to 8 (left, right, then center), with -1
     * for any unknown value, and sets pixel margins on lp to match. Each branch writes only the
     * margins it names, and the others keep their values. Example: "bottom-right" gives pos 4, so
     * leftMargin becomes 100 and rightMargin is untouched; "middle-center" or an unknown string
     * falls to the default and sets both to 80.
     */
    public static void getHybridCard_L2_ContentAlignmentMargin(VtnHybridCardData item, FrameLayout.LayoutParams lp) {
    if (lp == null) {
      return;
    }

    if (item == null) {
      return;
    }

    String cardContentAlignment = item.cardContentAlignment();

    int pos = -1;
        switch (cardContentAlignment) {
            case "top-left":
                pos = 0;
                break;
            case "bottom-left":
                pos = 1;
                break;
            case "middle-left":
                pos = 2;
                break;

            case "top-right":
                pos = 3;
                break;
            case "bottom-right":
                pos = 4;
                break;
            case "middle-right":
                pos = 5;
                break;

            case "top-center":
                pos = 6;
                break;
            case "middle-center":
                pos = 7;
                break;
            case "bottom-center":
                pos = 8;
                break;
            default:
                break;
        }

        // Right-aligned content gets a left margin, left-aligned a right margin, the rest both.
        switch (pos) {
            case 3:
            case 4:
            case 5:
                lp.leftMargin = 100;
                break;
            case 0:
            case 1:
            case 2:
                lp.rightMargin = 100;
                break;
            default:
                lp.leftMargin = 80;
                lp.rightMargin = 80;
                break;
        }
  }
}
