/*
 * Plain holder for the settings views, filled by findViewById in
 * VtnSettingsFragment.setupVtnLayout and read by its render and listener code.
 */
package com.jalnelin.theme.app.venus.model.settings.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

public class VtnSettingsFragmentVH {
    public View hld_action_notification;
    public View hld_notification_title;
    public TextView label_notification;
    public View hld_notification_switch;
    public Switch notification_switch;
    public View hld_notification_description;
    public TextView notification_description;

    public View hld_action_clear_cache;
    public View hld_cache_title;
    public TextView label_cache;
    public View hld_cache_description;
    public TextView cache_description;
    public View hld_btn_cache;
    public Button btn_action_primary;

    /**
     * Shared feedback views for clear-cache: the loader shows during the delay, then the success
     * alert.
     */
    public View hld_form_loader;
    public View hld_form_alert_message;
    public TextView form_alert_message;
}
