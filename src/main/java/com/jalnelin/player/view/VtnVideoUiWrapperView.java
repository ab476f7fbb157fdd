/*
 * Builds the default player controls by inflating vtn_videoui_view into itself. For the cast,
 * play, pause, fullscreen and exit-fullscreen buttons it then sets the icon font from
 * IconType.getFontPath(), the glyph text and single-line mode. Buttons found as TextViews are kept
 * in textViews, and a global layout listener sets each one's text size to the smaller of its width
 * and height in pixels. The id lookups rely on the inflation that happens first in setupUi.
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

public final class VtnVideoUiWrapperView extends FrameLayout {

    /**
     * Filled only by addUiText, in the order of the calls in setupUi. Resizing and its log lines
     * therefore follow cast, play, pause, fullscreen, exit-fullscreen for whichever buttons were
     * found.
     */
    List<TextView> textViews = new ArrayList();

    public VtnVideoUiWrapperView(Context context) {
        super(context);
        this.setupUi(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupUi(context);
    }

    public VtnVideoUiWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupUi(context);
    }

    private void setupUi(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(
                R.layout.vtn_videoui_view, this, true);

        // One Typeface from the asset is reused for all five buttons.
        Typeface font = Typeface.createFromAsset(
                context.getAssets(),
                IconType.getFontPath());

        this.addUiText(
                font,
                R.id.vtn_btn_cast,
                IconType.TVCAST,
                1.0f
        );

        this.addUiText(
                font,
                R.id.vtn_btn_play,
                IconType.CENTERPLAY,
                1.0f
        );

        this.addUiText(
                font,
                R.id.vtn_btn_pause,
                IconType.PAUSE,
                1.0f
        );

        this.addUiText(
                font,
                R.id.vtn_btn_go_fullscreen,
                IconType.FULLSCREEN,
                1.0f
        );

        this.addUiText(
                font,
                R.id.vtn_btn_exit_fullscreen,
                IconType.EXITFULLSCREEN,
                1.0f
        );

        final VtnVideoUiWrapperView _this = this;
        final ViewTreeObserver observer = _this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Logger.info("JalnelinIcons","========UI STARTED======");
                        // Runs on every global layout of the tree, including layouts caused by the
                        // setTextSize calls below; a 50x50 button gets 50px, and a 0x0 one gets 0.
                        for(TextView t: _this.textViews) {

                            int width = t.getWidth();
                            int height = t.getHeight();

                            float size = Math.min(width,height) * 1.0f;

                            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                            Logger.info("JalnelinIcons: "+t.getTag(),"WxH: "+width+"x"+height);

                        }

                        Logger.info("JalnelinIcons","========UI ENDED======");

                    }
                }
        );

    }

    /**
     * Looks up res_id among the inflated children. A missing id gives null, and a view that is not
     * a TextView causes a swallowed ClassCastException; in both cases that button is left unstyled
     * and is not added to textViews.
     */
    private void addUiText(
            Typeface font,
            int res_id,
            IconType icon,
            float size) {

        TextView textView = null;

        try {
            textView = findViewById(res_id);
        }catch(ClassCastException e) {
        }

        if(textView != null) {

            // Typeface, glyph text and single-line mode are set before the view is recorded, so
            // each listed view already uses the icon font when it is resized.
            textView.setTypeface(font);
            textView.setText(icon.toString());
            textView.setSingleLine();

            textViews.add(textView);

        }

    }

}
