/*
 * Holds the views of the RSS item page, filled once by the fragment's setup. The fragment shows or
 * hides the title, description and over-line holders, and attaches the browser handler to
 * hld_view_in_browser.
 */
package com.jalnelin.theme.app.venus.model.rssFeed.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class VtnRSSFeedVH {

    ImageView image;

    View hld_image;
    TextView over_line;
    View hld_over_line;
    TextView title;
    View hld_title;
    TextView description;
    View hld_description;

    WebView webview_player;

    View hld_view_in_browser;
    TextView view_in_browser_label;
}
