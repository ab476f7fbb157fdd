/*
 * Inflates the cast action prompt into this FrameLayout, draws three icons as glyphs from the
 * IconType font, and resizes those glyphs after layout. bindIcon fills the iconViews list that the
 * layout listener later walks, so only icons that were bound get sized.
 */
package com.jalnelin.player.cast.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.player.R;

import icons.IconType;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class VtnCastActionPromptView extends FrameLayout {

    /**
     * Filled by bindIcon during construction and read on every global layout, so it must exist
     * before setupViews runs.
     */
    List<TextView> iconViews;

    public VtnCastActionPromptView(@NonNull Context context) {
        super(context);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    public VtnCastActionPromptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    public VtnCastActionPromptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    private void setupViews(Context ctx) {
        LayoutInflater inflater =
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view so that findViewById in bindIcon can find the inflated icons;
        // binding before this call would find nothing.
        inflater.inflate(R.layout.vtn_cast_action, this, true);

        Typeface vJalnelinIcons = Typeface.createFromAsset(ctx.getAssets(), IconType.getFontPath());

        bindIcon(vJalnelinIcons, R.id.vtn_cast_prompt_play_icon, IconType.CENTERPLAY, 1);
        bindIcon(vJalnelinIcons, R.id.vtn_cast_prompt_play_next_icon, IconType.PLAYNEXT, 1);
        bindIcon(vJalnelinIcons, R.id.vtn_cast_prompt_queue_icon, IconType.ADDTOQUE, 1);

        // Once laid out, size each icon glyph to fit its view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Logger.logInfo("PlayerIcons", "========CAST PROMPT STARTED======");

                // The listener is never removed, so this runs on every layout pass and follows
                // size changes. A view not yet measured reports 0 and gets size 0 until a later
                // pass.
                for(TextView vTextView:iconViews) {
                    int vViewWidth         = vTextView.getWidth();
                    int vViewHeight        = vTextView.getHeight();
                    // The smaller side sets the pixel size, so a 48x32 view gets 32 px text and
                    // the glyph fits both ways.
                    float vDeterminedSize = Math.min(vViewWidth, vViewHeight);

                    vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vDeterminedSize*1);

                    Logger.logInfo("PlayerIcons: " + vTextView.getTag(), "WxH: " + vViewWidth + "x" + vViewHeight);

                }

                Logger.logInfo("PlayerIcons", "========CAST PROMPT ENDED======");
            }
        });

    }

    private void bindIcon(Typeface pFontBase, int pIconId, IconType pIcon, float pSizeFactor) {
        TextView vIconText = null;
        // An id that points at a non-TextView throws ClassCastException, which is swallowed and
        // leaves vIconText null, as a missing id does; such icons are skipped and never sized.
        try {
            vIconText = (TextView) findViewById(pIconId);
        } catch (ClassCastException e) {
        }
        if(vIconText!=null) {
            vIconText.setTypeface(pFontBase);
            vIconText.setText(pIcon.toString());
            vIconText.setSingleLine();

            iconViews.add(vIconText);
        }
    }
}
