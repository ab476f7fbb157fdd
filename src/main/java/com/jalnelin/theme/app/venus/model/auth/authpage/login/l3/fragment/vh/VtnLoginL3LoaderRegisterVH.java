/*
 * Holds the root view and a message label for a register loader; both start null until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnLoginL3LoaderRegisterVH {
    public View root;
    public TextView user_register_message_label;
}
