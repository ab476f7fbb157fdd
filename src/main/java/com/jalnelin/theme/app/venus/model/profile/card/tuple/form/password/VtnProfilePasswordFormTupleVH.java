/*
 * Holds the change-password card's views: three password fields, update and cancel actions, a
 * loader, and an alert text with its holder, so a renderer reaches them without repeated lookups.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Caches the change-password card's child views; stored as the card view's tag.
 */
class VtnProfilePasswordFormTupleVH {
    public EditText old_password;
    public EditText new_password;
    public EditText confirm_password;

    /**
     * Each action comes as a pair: an hld_ holder view and its TextView label.
     */
    public View hld_action_update_password;
    public TextView action_update_password;
    public View hld_action_cancel;
    public TextView action_cancel;

    public View hld_form_loader;
    public View hld_form_alert_message;
    public TextView form_alert_message;
}
