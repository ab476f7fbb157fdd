package com.jalnelin.theme.app.venus.model.video.player.fragment.vh;

import android.view.View;
import android.widget.TextView;

/**
 * The player page's seek controls: move backward / forward buttons and their labels.
 */
public class VtnVideoPlayerControlsVH {
    public View root;
    public View vtn_play_control_move_backward;
    public TextView label_backward;
    public View vtn_play_control_move_forward;
    public TextView label_forward;
}
