/*
 * Inflates the cast player view into this FrameLayout, sets its play and pause buttons to glyphs
 * from the IconType font, then keeps those glyphs sized to their views after each layout pass.
 * Buttons found by bindIcon are collected in iconViews, which the layout listener iterates.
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

public final class VtnCastPlayerWrapperView extends FrameLayout {


    /**
     * Must be created in every constructor before setupViews, because bindIcon appends to it
     * there.
     */
    List<TextView> iconViews;

    public VtnCastPlayerWrapperView(@NonNull Context context) {
        super(context);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    public VtnCastPlayerWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    public VtnCastPlayerWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconViews= new ArrayList<>();
        setupViews(context);
    }

    private void setupViews(Context ctx) {
        LayoutInflater inflater =
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation with attachToRoot set to true must come first, because bindIcon looks the
        // buttons up with findViewById on this view.
        inflater.inflate(R.layout.vtn_cast_player_view, this, true);

        Typeface vJalnelinIcons = Typeface.createFromAsset(ctx.getAssets(), IconType.getFontPath());

        bindIcon(vJalnelinIcons, R.id.vtn_btn_cast_play, IconType.CENTERPLAY, 1);
        bindIcon(vJalnelinIcons, R.id.vtn_btn_cast_pause, IconType.PAUSE, 1);

        // Once laid out, size each icon glyph to fit its view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Logger.logInfo("PlayerIcons", "========CAST PROMPT STARTED======");

                for(TextView vTextView:iconViews) {
                    int vViewWidth         = vTextView.getWidth();
                    int vViewHeight        = vTextView.getHeight();
                    // The pixel size is min(width, height), so a 60x40 button gets 40 px. A width
                    // or height of 0 before measurement gives size 0 until the next pass, since
                    // the listener stays registered.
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
        try {
            // Swallowing ClassCastException makes a non-TextView id behave like a missing one:
            // nothing is bound and nothing is added to iconViews.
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
