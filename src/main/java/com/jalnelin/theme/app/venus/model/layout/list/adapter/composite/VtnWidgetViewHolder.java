/*
 * Caches references to the views of one inflated list-widget layout and switches which of its
 * content frames is visible. getInstance builds the holder and runs setupLayoutReferences once.
 * That method looks up each view in the tree by resource id and stores the result, either in a
 * field here or in a field of one of the nested hybrid card holders created at declaration. After
 * that, callers reach frames and grids through getters or public fields, and the remaining methods
 * only change visibility. The show methods never hide anything, so to end with a single frame
 * visible, hideAllFrames must run before a show method.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.composite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.render.lib.hybrid.card.l1.r16x9.VtnHybridCardL1r16x9VH;
import com.jalnelin.render.lib.hybrid.card.l1.r1x1.VtnHybridCardL1r1x1VH;
import com.jalnelin.render.lib.hybrid.card.l1.r2x3.VtnHybridCardL1r2x3VH;
import com.jalnelin.render.lib.hybrid.card.l1.r3x4.VtnHybridCardL1r3x4VH;
import com.jalnelin.render.lib.hybrid.card.l2.r16x9.VtnHybridCardL2r16x9VH;
import com.jalnelin.render.lib.hybrid.card.l2.r1x1.VtnHybridCardL2r1x1VH;
import com.jalnelin.render.lib.hybrid.card.l2.r2x3.VtnHybridCardL2r2x3VH;
import com.jalnelin.render.lib.hybrid.card.l2.r3x4.VtnHybridCardL2r3x4VH;
import com.jalnelin.render.lib.hybrid.card.l3.r16x9.VtnHybridCardL3r16x9VH;
import com.jalnelin.render.lib.hybrid.card.l3.r1x1.VtnHybridCardL3r1x1VH;
import com.jalnelin.render.lib.hybrid.card.l3.r3x4.VtnHybridCardL3r3x4VH;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

/**
 * Holds only view references. Every field except the nested card holders is null until
 * setupLayoutReferences runs, so a holder made with the implicit constructor needs that call
 * before any getter or show method is used.
 */
public class VtnWidgetViewHolder extends VtnBaseWidgetViewHolder {

    /**
     * Root of the inflated item layout; every lookup in setupLayoutReferences except the title and
     * grid lookups starts here, and getRootView returns it.
     */
    private View mRootView;

    /**
     * Header holder, shown or removed as a whole by toggleWidgetHeaderVisibility; it is also the
     * only parent searched for the title text.
     */
    private ViewGroup vtn_card_header_hld;
    /**
     * Parent whose direct children hideAllFrames sets to GONE; only its own child list is walked,
     * not deeper levels.
     */
    private ViewGroup vtn_card_frame_hld;

    private TextView vtn_list_header_title;

    /**
     * The movie, video and show-grid frames are each the search root for their own GridLayout, so
     * they must be looked up before those grids.
     */
    private View vtn_frame_movie;
    private View vtn_frame_video;
    private View vtn_frame_show_grid;
    /**
     * Typed as ViewGroup so getDetailCardView can hand it out as a container.
     */
    private ViewGroup vtn_frame_video_detail;

    /**
     * Stored and returned by the getters; this class never adds, removes or lays out their
     * children.
     */
    private GridLayout vtn_movie_grid_layout;
    private GridLayout vtn_video_grid_layout;
    private GridLayout vtn_show_grid_layout;

    /**
     * Outer frame for the l1 1x1 card; the views inside it are stored in the matching card holder
     * below rather than in this class.
     */
    public View vtn_frame_hybrid_l1_1x1;
    /**
     * Created with the field, so setupLayoutReferences can assign into it at once; the same holds
     * for every card holder below.
     */
    public VtnHybridCardL1r1x1VH mHybridCardL1r1x1VH = new VtnHybridCardL1r1x1VH();

    public View vtn_frame_hybrid_l1_16x9;
    public VtnHybridCardL1r16x9VH mHybridCardL1r16x9VH = new VtnHybridCardL1r16x9VH();

    public View vtn_frame_hybrid_l1_3x4;
    public VtnHybridCardL1r3x4VH mHybridCardL1r3x4VH = new VtnHybridCardL1r3x4VH();

    public View vtn_frame_hybrid_l1_2x3;
    public VtnHybridCardL1r2x3VH mHybridCardL1r2x3VH = new VtnHybridCardL1r2x3VH();

    /**
     * Frames for the gl variants. None has a holder of its own, and each one's single inner view
     * goes into the card holder of the same level and ratio. This class has no show method for
     * these or any other public hybrid frame, so their visibility changes only through the fields.
     */
    public View vtn_frame_hybrid_gl_l1_16x9;
    public View vtn_frame_hybrid_gl_l1_3x4;
    public View vtn_frame_hybrid_gl_l1_2x3;
    public View vtn_frame_hybrid_gl_l1_1x1;
    public View vtn_frame_hybrid_gl_l2_16x9;
    public View vtn_frame_hybrid_gl_l2_3x4;
    public View vtn_frame_hybrid_gl_l2_1x1;
    public View vtn_frame_hybrid_gl_l2_2x3;
    public View vtn_frame_hybrid_gl_l3_1x1;

    public View vtn_frame_hybrid_l2_1x1;
    public VtnHybridCardL2r1x1VH mHybridCardL2r1x1VH = new VtnHybridCardL2r1x1VH();

    public View vtn_frame_hybrid_l2_16x9;
    public VtnHybridCardL2r16x9VH mHybridCardL2r16x9VH = new VtnHybridCardL2r16x9VH();

    public View vtn_frame_hybrid_l2_3x4;
    public VtnHybridCardL2r3x4VH mHybridCardL2r3x4VH = new VtnHybridCardL2r3x4VH();

    public View vtn_frame_hybrid_l2_2x3;
    public VtnHybridCardL2r2x3VH mHybridCardL2r2x3VH = new VtnHybridCardL2r2x3VH();

    /**
     * The l3 family has holders for 1x1, 16x9 and 3x4 only; there is no l3 2x3 frame or holder.
     */
    public View vtn_frame_hybrid_l3_1x1;
    public VtnHybridCardL3r1x1VH mHybridCardL3r1x1VH = new VtnHybridCardL3r1x1VH();

    public View vtn_frame_hybrid_l3_16x9;
    public VtnHybridCardL3r16x9VH mHybridCardL3r16x9VH = new VtnHybridCardL3r16x9VH();

    public View vtn_frame_hybrid_l3_3x4;
    public VtnHybridCardL3r3x4VH mHybridCardL3r3x4VH = new VtnHybridCardL3r3x4VH();

    /**
     * Poster frames are stored without card holders; nothing inside them is looked up here.
     */
    public View vtn_frame_hybrid_poster_l1_3x4;
    public View vtn_frame_hybrid_poster_l1_16x9;

    public View vtn_frame_hybrid_poster_l2_3x4;
    public View vtn_frame_hybrid_poster_l2_16x9;

    public View vtn_frame_hybrid_poster_l3;

    public View vtn_frame_hybrid_tab_l1;

    /**
     * Tab target widget frame; its label row, message row and three inner card views are separate
     * fields, each found from the root.
     */
    public View vtn_frame_hybrid_tab_target_widget;

    /**
     * toggleHybridTabTargetWidgetTitle hides this holder, so the label text goes with it while its
     * text itself stays unchanged.
     */
    public View vtn_frame_hybrid_tab_target_widget_label_hld;
    public TextView vtn_frame_hybrid_tab_target_widget_label;

    public View vtn_hybrid_tab_target_widget_hybrid_card_l1;

    public View vtn_hybrid_tab_target_widget_hybrid_card_l2;

    public View vtn_hybrid_tab_target_widget_hybrid_card_l3;

    /**
     * Same arrangement as the label: toggleHybridTabTargetWidgetMessage hides the holder, never
     * the text view alone.
     */
    public View vtn_frame_hybrid_tab_target_widget_message_hld;
    public TextView vtn_frame_hybrid_tab_target_widget_message;

    public View vtn_frame_reviews_and_comments;

    public View vtn_frame_epg_widget_v2;

    public View vtn_frame_horizontal_ad_banner_l1;

    /**
     * Two no-data frames, each with its own show method; neither is hidden anywhere except by
     * hideAllFrames.
     */
    public View vtn_frame_no_data_screen;

    public View vtn_frame_no_data_screen_hl;

    /**
     * Returns the base type, so a caller that needs the frame methods of this class must cast the
     * result. Setup runs before the return, so a null rootView throws on the first lookup instead
     * of yielding a holder without a root.
     */
    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnWidgetViewHolder widgetVH = new VtnWidgetViewHolder();
        widgetVH.setupLayoutReferences(rootView);
        return widgetVH;
    }

    /**
     * Null if setupLayoutReferences has not run on this instance.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }


    /**
     * The tree must contain the header holder and the movie, video and show-grid frames, because
     * those results are dereferenced here at once and a missing one throws NullPointerException.
     * Every other lookup only stores its result, so an absent id leaves that field null until
     * something uses it. A second call with another root replaces every reference, including those
     * inside the card holders.
     */
    public void setupLayoutReferences(View rootView) {
        mRootView = rootView;
        vtn_card_header_hld = (ViewGroup) mRootView.findViewById(R.id.vtn_card_header_hld);
        // Searched under the header holder, so a view with this id elsewhere in the tree is not
        // picked up.
        vtn_list_header_title = (TextView) vtn_card_header_hld.findViewById(R.id.vtn_list_header_title);

        vtn_card_frame_hld = (ViewGroup) mRootView.findViewById(R.id.vtn_card_frame_hld);

        vtn_frame_movie = mRootView.findViewById(R.id.vtn_frame_movie);
        vtn_frame_video = mRootView.findViewById(R.id.vtn_frame_video);

        vtn_frame_video_detail = (ViewGroup) mRootView.findViewById(R.id.vtn_frame_video_detail);
        vtn_frame_show_grid = mRootView.findViewById(R.id.vtn_frame_show_grid);

        // Each grid is searched only inside its own frame, so these lines must stay after the
        // three frame lookups.
        vtn_movie_grid_layout = (GridLayout) vtn_frame_movie.findViewById(R.id.vtn_movie_grid_layout);
        vtn_video_grid_layout = (GridLayout) vtn_frame_video.findViewById(R.id.vtn_video_grid_layout);
        vtn_show_grid_layout = (GridLayout) vtn_frame_show_grid.findViewById(R.id.vtn_show_grid_layout);

        vtn_frame_hybrid_l1_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1);
        // Six ids that differ only in suffix go into fields of the card holder, not this class;
        // the same pattern repeats for each level and ratio below.
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_xs);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_sm);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_lg);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_xl);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_xxl);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_md);

        vtn_frame_hybrid_l1_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_xs);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_sm);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_lg);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_xl);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_xxl);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_md);

        vtn_frame_hybrid_l1_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_xs);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_sm);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_lg);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_xl);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_xxl);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_md);

        vtn_frame_hybrid_l1_2x3 = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_xs);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_sm);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_lg);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_xl);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_xxl);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_md);

        // Each pair stores a frame in this class and one _gl_xxl view in the card holder of
        // matching level and ratio, adding to the six views that holder gets in its own block.
        vtn_frame_hybrid_gl_l1_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l1_16x9);
        mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_16x9_gl_xxl);

        vtn_frame_hybrid_gl_l1_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l1_3x4);
        mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_3x4_gl_xxl);

        vtn_frame_hybrid_gl_l1_2x3 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l1_2x3);
        mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_2x3_gl_xxl);

        vtn_frame_hybrid_gl_l1_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l1_1x1);
        mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l1_1x1_gl_xxl);

        vtn_frame_hybrid_gl_l2_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_gl_xxl);

        vtn_frame_hybrid_gl_l2_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l2_3x4);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_gl_xxl);

        vtn_frame_hybrid_gl_l2_2x3 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l2_2x3);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_gl_xxl);

        vtn_frame_hybrid_gl_l2_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l2_1x1);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_gl_xxl);

        vtn_frame_hybrid_gl_l3_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_gl_l3_1x1);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_gl_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_gl_xxl);

        // The l2 blocks follow the l1 pattern, each filling its holder with six suffixed views
        // next to the _gl_xxl view set above.
        vtn_frame_hybrid_l2_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_xs);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_sm);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_lg);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_xl);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_xxl);
        mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_1x1_md);

        vtn_frame_hybrid_l2_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_xs);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_sm);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_lg);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_xl);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_xxl);
        mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_16x9_md);

        vtn_frame_hybrid_l2_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_xs);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_sm);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_lg);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_xl);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_xxl);
        mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_3x4_md);

        vtn_frame_hybrid_l2_2x3 = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_xs);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_sm);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_lg);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_xl);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_xxl);
        mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l2_2x3_md);

        // The l3 blocks repeat the pattern for the three l3 ratios that have holders.
        vtn_frame_hybrid_l3_1x1 = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_xs);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_sm);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_lg);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_xl);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_xxl);
        mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_1x1_md);

        vtn_frame_hybrid_l3_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_xs);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_sm);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_lg);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_xl);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_xxl);
        mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_16x9_md);

        vtn_frame_hybrid_l3_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xs = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_xs);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_sm = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_sm);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_lg = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_lg);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_xl);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xxl = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_xxl);
        mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_md = mRootView.findViewById(R.id.vtn_frame_hybrid_l3_3x4_md);

        // Poster, tab and remaining frames are plain lookups from the root with no holder
        // involved.
        vtn_frame_hybrid_poster_l1_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l1_3x4);
        vtn_frame_hybrid_poster_l1_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l1_16x9);

        vtn_frame_hybrid_poster_l2_3x4 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l2_3x4);
        vtn_frame_hybrid_poster_l2_16x9 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l2_16x9);

        vtn_frame_hybrid_poster_l3 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l3);

        vtn_frame_hybrid_tab_l1 = mRootView.findViewById(R.id.vtn_frame_hybrid_tab_l1);

        vtn_frame_hybrid_tab_target_widget = mRootView.findViewById(R.id.vtn_frame_hybrid_tab_target_widget);

        vtn_frame_hybrid_tab_target_widget_label_hld = mRootView.findViewById(R.id.vtn_frame_hybrid_tab_target_widget_label_hld);
        // Label and message text views are searched from the root, not from inside their holders.
        vtn_frame_hybrid_tab_target_widget_label = (TextView) mRootView.findViewById(R.id.vtn_frame_hybrid_tab_target_widget_label);

        // The three inner card views are stored as plain views; no card holder is filled for them.
        vtn_hybrid_tab_target_widget_hybrid_card_l1 = mRootView.findViewById(R.id.vtn_hybrid_tab_target_widget_hybrid_card_l1);
        vtn_hybrid_tab_target_widget_hybrid_card_l2 = mRootView.findViewById(R.id.vtn_hybrid_tab_target_widget_hybrid_card_l2);
        vtn_hybrid_tab_target_widget_hybrid_card_l3 = mRootView.findViewById(R.id.vtn_hybrid_tab_target_widget_hybrid_card_l3);

        vtn_frame_hybrid_tab_target_widget_message_hld = mRootView.findViewById(R.id.vtn_frame_hybrid_tab_target_widget_message_hld);
        vtn_frame_hybrid_tab_target_widget_message = (TextView) mRootView.findViewById(R.id.vtn_frame_hybrid_tab_target_widget_message);

        // The remaining frames each back one show method below.
        vtn_frame_reviews_and_comments = mRootView.findViewById(R.id.vtn_frame_reviews_and_comments);

        vtn_frame_epg_widget_v2 = mRootView.findViewById(R.id.vtn_frame_epg_widget_v2);

        vtn_frame_horizontal_ad_banner_l1 = mRootView.findViewById(R.id.vtn_frame_horizontal_ad_banner_l1);

        vtn_frame_no_data_screen = mRootView.findViewById(R.id.vtn_frame_no_data_screen);

        vtn_frame_no_data_screen_hl = mRootView.findViewById(R.id.vtn_frame_no_data_screen_hl);

    }

    /**
     * Sets every direct child of the frame holder to GONE, so none takes layout space; the header
     * lies outside that holder and keeps its state. getChildCount is read on each pass, which
     * stays correct because visibility changes add or remove no children. With no children the
     * loop does nothing; if the frame holder id was absent, the first call throws.
     */
    public void hideAllFrames() {
        for (int indx=0; indx<vtn_card_frame_hld.getChildCount(); indx++) {
            vtn_card_frame_hld.getChildAt(indx).setVisibility(View.GONE);
        }
    }

    /**
     * Only turns this frame on; frames shown earlier stay visible unless hideAllFrames ran first.
     * hideAllFrames resets this frame only if it is a direct child of the frame holder.
     */
    public void showMovieCardFrame() {
        vtn_frame_movie.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as showMovieCardFrame: no other frame is hidden here.
     */
    public void showVideoCardFrame() {
        vtn_frame_video.setVisibility(View.VISIBLE);
    }

    /**
     * Null if the movie frame held no view with the grid id.
     */
    public GridLayout getMovieCardGridLayout() {
        return vtn_movie_grid_layout;
    }

    public GridLayout getVideoCardGridLayout() {
        return vtn_video_grid_layout;
    }

    /**
     * Returns the view found under the header holder; hiding the header also hides this text.
     */
    public TextView getHeaderTitleTextView() {
        return vtn_list_header_title;
    }

    /**
     * Turns on the frame that getDetailCardView returns; other frames keep their visibility.
     */
    public void showVideoDetailCardFrame() {
        vtn_frame_video_detail.setVisibility(View.VISIBLE);
    }

    public ViewGroup getDetailCardView() {
        return vtn_frame_video_detail;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden header frees its space, and true restores it.
     * hideAllFrames never touches the header, so among this class's methods only this one changes
     * it.
     */
    public void toggleWidgetHeaderVisibility(boolean visible) {
        vtn_card_header_hld.setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the label holder, so the title row appears or vanishes as a unit without clearing
     * its text.
     */
    public void toggleHybridTabTargetWidgetTitle(boolean visible) {
        vtn_frame_hybrid_tab_target_widget_label_hld.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the message holder the same way as the label.
     */
    public void toggleHybridTabTargetWidgetMessage(boolean visible) {
        vtn_frame_hybrid_tab_target_widget_message_hld.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns on the frame that holds the show grid; nothing else is hidden.
     */
    public void showShowGridFrame(){
        vtn_frame_show_grid.setVisibility(View.VISIBLE);
    }

    /**
     * Null if the show-grid frame held no view with the grid id.
     */
    public GridLayout getShowCardGridLayout() {
        return vtn_show_grid_layout;
    }

    /**
     * Only makes the frame visible; what it contains is left untouched.
     */
    public void showReviewsAndCommentsFrame() {
        vtn_frame_reviews_and_comments.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the frame visible; it is hidden again only through hideAllFrames.
     */
    public void showEpgWidgetV2Frame() {
        vtn_frame_epg_widget_v2.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the banner frame visible; it is hidden again only through hideAllFrames.
     */
    public void showHorizontalAdBanner() {
        vtn_frame_horizontal_ad_banner_l1.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the plain no-data frame; the _hl variant is separate and left as it is.
     */
    public void showNoDataScreenFrame() {
        vtn_frame_no_data_screen.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the _hl no-data frame only; the plain one keeps its current visibility.
     */
    public void showNoDataScreenFrameForHorizontalListing() {
        vtn_frame_no_data_screen_hl.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the same header holder that toggleWidgetHeaderVisibility shows and hides.
     */
    public View getHeaderHld() {
        return vtn_card_header_hld;
    }
}
