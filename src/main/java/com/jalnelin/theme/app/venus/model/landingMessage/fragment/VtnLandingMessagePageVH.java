/*
 * Holds the landing page's view references, filled from layout ids by
 * VtnLandingMessagePageFragment and read when it renders text and wires buttons.
 */
package com.jalnelin.theme.app.venus.model.landingMessage.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnLandingMessagePageVH {
    TextView title;
    TextView message;
    Button   btn_primary;
    Button   btn_secondary;
    View     logo;
}
