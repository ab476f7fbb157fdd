/*
 * Holds the language card's looked-up views, kept as the card view's tag so later binds skip
 * findViewById.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.preference.language;

import android.view.View;
import android.widget.TextView;

class VtnUserProfileV2LanguageTupleVH {
    public View hld_section_title;
    public TextView label_section_title;

    public View hld_action_language;
    public TextView label_action_language;
}
