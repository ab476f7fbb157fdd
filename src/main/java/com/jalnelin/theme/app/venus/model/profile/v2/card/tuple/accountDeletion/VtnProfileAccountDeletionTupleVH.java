/*
 * Holds the views of an account-deletion card, found once and stored in the card view's tag for
 * reuse.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.accountDeletion;

import android.view.View;
import android.widget.TextView;

public class VtnProfileAccountDeletionTupleVH {
    public TextView  header_text;
    public TextView  instruction;
    public View      hld_btn_account_deletion;
    public TextView  btn_account_deletion;
}
