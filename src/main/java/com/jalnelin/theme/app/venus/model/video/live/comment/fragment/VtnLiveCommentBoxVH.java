/*
 * Holds references to a live comment box's views: hide control, comment container and list, send
 * section, message input with its character-limit label, user name and image.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

class VtnLiveCommentBoxVH {
    public View hide_comment_box;
    public View comment_view_container;
    public View send_comment_section;
    public ListView mListView;
    public View send_message;
    public EditText message_input_text;
    public TextView char_limit;
    public TextView user_name;
    public ImageView image;
}
