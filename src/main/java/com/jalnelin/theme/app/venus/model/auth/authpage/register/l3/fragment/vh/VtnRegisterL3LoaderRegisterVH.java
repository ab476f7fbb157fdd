/*
 * Holds a root view and one message label, both null until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnRegisterL3LoaderRegisterVH {
    public View root;
    public TextView user_register_message_label;
}
