/*
 * A click listener that sends a Cancel action to the handler on every click, whichever view was
 * clicked.
 */
package threeds.ui;

import android.view.View;

import threeds.transaction.ChallengeAction;

public final class CancelClickListener implements android.view.View.OnClickListener {
  public final ChallengeActionHandler listener;

  @Override
  public final void onClick(View view) {
    this.listener.handleAction(ChallengeAction.Cancel.INSTANCE);
  }

  public CancelClickListener(ChallengeActionHandler listener) {
    this.listener = listener;
  }
}
