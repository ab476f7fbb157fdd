/*
 * Shows the detail of one RSS item that another screen stored in VtnRSSFeedObjUtils. onCreateView
 * inflates the layout and, when the fragment is attached, collects the views into a VtnRSSFeedVH
 * and configures the web player. It then binds the item: a picture or an embedded YouTube iframe,
 * the date line, the title and description, and a view-in-browser label that opens the item's
 * link. Sections with no text are hidden through the three visibility helpers. mContext is set in
 * onAttach and cleared in onDetach, and binding is skipped while it is null.
 */
package com.jalnelin.theme.app.venus.model.rssFeed.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeItems;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

public class VtnRSSFeedViewFragment extends Fragment {

    private Context mContext;
    private View mRootView;

    private VtnRSSFeedVH mVH;

    protected String TAG = "RSS_FEED";
    protected final Handler mHandler = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {

        // Stored before the view is created, so the context checks in the setup methods find it.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Drops pending handler callbacks so none run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_rss_feed_page_content, container, false);

        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnRSSFeedVH();

        mVH.image = mRootView.findViewById(R.id.image);
        mVH.hld_image = mRootView.findViewById(R.id.hld_image);
        mVH.hld_over_line = mRootView.findViewById(R.id.hld_over_line);
        mVH.over_line = mRootView.findViewById(R.id.over_line);
        mVH.hld_title = mRootView.findViewById(R.id.hld_title);
        mVH.title = mRootView.findViewById(R.id.title);
        mVH.hld_description = mRootView.findViewById(R.id.hld_description);
        mVH.description = mRootView.findViewById(R.id.description);

        mVH.hld_view_in_browser = mRootView.findViewById(R.id.hld_view_in_browser);
        mVH.view_in_browser_label = mRootView.findViewById(R.id.view_in_browser_label);

        mVH.webview_player = mRootView.findViewById(R.id.webview_player);
        // The player is configured before setupFeedView may load an iframe into it.
        mVH.webview_player.getSettings().setJavaScriptEnabled(true);
        mVH.webview_player.getSettings().setDomStorageEnabled(true);
        mVH.webview_player.getSettings().setSupportZoom(true);
        mVH.webview_player.setWebChromeClient(new WebChromeClient());

        setupFeedView();
    }

    private void setupFeedView() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        // The item is read from static shared state. Nothing is bound if no item was stored or if
        // it is not a VtnNodeItems; the inflated layout is then left as it is.
        Object obj = VtnRSSFeedObjUtils.getRSSFeedObj();
        if(obj == null) {
            return;
        }

        if(obj instanceof VtnNodeItems) {

            final VtnNodeItems mVtnNodeItems = (VtnNodeItems)obj;
            int default_thumbnail = com.jalnelin.render.lib.hybrid.R.drawable.vtn_card_default_16x9;

            String image = mVtnNodeItems.getArticleImage();
            // With an image, the picture is shown, the player is hidden, and a 16x9 default
            // placeholder shows while Glide loads the image.
            if(VtnUtils.isEmptyStr(image) == false) {

                mVH.image.setVisibility(View.VISIBLE);
                mVH.webview_player.setVisibility(View.GONE);

                Glide.with(mVH.image)
                        .load(image)
                        .placeholder(default_thumbnail)
                        .into(mVH.image);
            }

            // A showable YouTube item with iframe HTML reverses the image case: the player is
            // shown and the image hidden, so the video wins when both exist.
            if(mVtnNodeItems.hasYouTubeObj()) {

                if (mVtnNodeItems.canShow()) {

                    String iframe_html = mVtnNodeItems.getIFrameHtml();
                    if (VtnUtils.isEmptyStr(iframe_html) == false) {

                        VtnUtils.formatHTML(iframe_html);

                        mVH.webview_player.setVisibility(View.VISIBLE);
                        mVH.image.setVisibility(View.GONE);

                        // The HTML is loaded as a data string with MIME type text/html and UTF-8
                        // encoding.
                        mVH.webview_player.loadData(iframe_html, "text/html", "utf-8");
                    }
                }
            }

            // Visibility depends on getPubDate, while the text shown comes from getFormattedDate.
            mVH.hld_over_line.setVisibility(getOverLineVisibility(mVtnNodeItems));
            mVH.over_line.setText(VtnUtils.formatHTML(mVtnNodeItems.getFormattedDate()));

            mVH.hld_title.setVisibility(getTitleVisibility(mVtnNodeItems));
            mVH.title.setText(VtnUtils.formatHTML(mVtnNodeItems.getTitle()));

            mVH.hld_description.setVisibility(getDescriptionVisibility(mVtnNodeItems));
            mVH.description.setText(VtnUtils.formatHTML(mVtnNodeItems.getDescription()));

            // The label text comes from VtnRSSFeedObjUtils.label rather than from the item.
            mVH.view_in_browser_label.setText(VtnUtils.formatHTML(VtnRSSFeedObjUtils.label));

            mVH.hld_view_in_browser.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_view_in_browser.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // open the item's link in a browser
                    final String link = mVtnNodeItems.getLink();
                    // Without a link, the touch does nothing.
                    if(link == null) {
                        return false;
                    }
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    try {
                        // If no installed app can handle the link, the exception is swallowed, so
                        // the tap does nothing instead of crashing.
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no app can open this link
                    }
                    return false;
                }
            }));

        }
    }

    /**
     * Hides the description holder for a null item or a null or empty description. The over-line
     * and title helpers below apply the same three checks to the publication date and the title.
     */
    private int getDescriptionVisibility(VtnNodeItems mVtnNodeItems) {

        if(mVtnNodeItems == null) {
            return View.GONE;
        }

        if(mVtnNodeItems.getDescription() == null) {
            return View.GONE;
        }

        if(VtnUtils.isEmptyStr(mVtnNodeItems.getDescription())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    private int getOverLineVisibility(VtnNodeItems mVtnNodeItems) {

        if(mVtnNodeItems == null) {
            return View.GONE;
        }

        if(mVtnNodeItems.getPubDate() == null) {
            return View.GONE;
        }

        if(VtnUtils.isEmptyStr(mVtnNodeItems.getPubDate())) {
            return View.GONE;
        }

        return View.VISIBLE;

    }

    private int getTitleVisibility(VtnNodeItems mVtnNodeItems) {

        if(mVtnNodeItems == null) {
            return View.GONE;
        }

        if(mVtnNodeItems.getTitle() == null) {
            return View.GONE;
        }

        if(VtnUtils.isEmptyStr(mVtnNodeItems.getTitle())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

}
