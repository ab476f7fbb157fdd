/*
 * Inflates vtn_videoinfo_view into itself and turns its fullscreen and exit-fullscreen controls
 * into glyphs drawn with the font from IconType.getFontPath(). Each control that is found is
 * collected in textViews. A global layout listener then sets each collected glyph's text size to
 * the smaller side of its own view, in pixels. Inflation must come first, because addInfoText
 * looks the controls up by id among the inflated views.
 */
package com.jalnelin.player.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.player.R;

import icons.IconType;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class VtnVideoInfoWrapperView extends FrameLayout {

    /**
     * Holds only the controls that addInfoText found as TextViews, in the order they were added;
     * the layout listener walks this list.
     */
    List<TextView> textViews = new ArrayList();

    public VtnVideoInfoWrapperView(Context context) {
        super(context);
        this.setupInfo(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupInfo(context);
    }

    public VtnVideoInfoWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupInfo(context);
    }

    private void setupInfo(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(
                R.layout.vtn_videoinfo_view, this, true);

        // Loaded once and shared by both controls.
        Typeface font = Typeface.createFromAsset(
                context.getAssets(),
                IconType.getFontPath());

        this.addInfoText(
                font,
                R.id.vtn_btn_go_fullscreen,
                IconType.FULLSCREEN,
                1.0f
        );

        this.addInfoText(
                font,
                R.id.vtn_btn_exit_fullscreen,
                IconType.EXITFULLSCREEN,
                1.0f
        );


        final VtnVideoInfoWrapperView _this = this;
        final ViewTreeObserver observer = _this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Logger.info("JalnelinIcons","========INFO STARTED======");
                        // A 60x40 control gets a 40px text size; a control that has not been laid
                        // out yet reports 0x0 and gets 0.
                        for(TextView t: _this.textViews) {

                            int width = t.getWidth();
                            int height = t.getHeight();

                            float size = Math.min(width,height) * 1.0f;

                            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                            Logger.info("JalnelinIcons: "+t.getTag(),"WxH: "+width+"x"+height);

                        }
                        Logger.info("JalnelinIcons","========INFO ENDED======");

                    }
                }
        );

    }

    /**
     * Styles the view with id res_id as an icon glyph and records it for resizing; an id that is
     * absent, or that belongs to a view other than a TextView, is skipped without error.
     */
    private void addInfoText(
            Typeface font,
            int res_id,
            IconType icon,
            float size) {

        TextView textView = null;

        // The generic findViewById result is cast to TextView on assignment. An id bound to
        // another view type throws ClassCastException here, which is swallowed and leaves textView
        // null.
        try {
            textView = findViewById(res_id);
        }catch(ClassCastException e) {
        }

        if(textView != null) {

            textView.setTypeface(font);
            // The text set here is the icon's toString value, drawn in the icon font.
            textView.setText(icon.toString());
            textView.setSingleLine();

            textViews.add(textView);

        }

    }

}
