/*
 * A click listener for submitting: it first makes the stored button unclickable, then sends a
 * Submit action to the handler. Nothing in this class makes the button clickable again.
 */
package threeds.ui;

import android.view.View;
import android.widget.Button;

import com.stripe.android.stripe3ds2.views.ThreeDS2Button;

import threeds.transaction.ChallengeAction;

public final class SubmitClickListener implements android.view.View.OnClickListener {
  public final ChallengeActionHandler listener;
  public final ThreeDS2Button button;

  @Override
  public final void onClick(View view) {
    ChallengeActionHandler handler = this.listener;
    // The stored button is disabled, not the clicked view; a null button skips that step.
    Button clickedButton = this.button;
    // Prevent repeated submissions while the action is handled.
    if (clickedButton != null) {
      clickedButton.setClickable(false);
    }

    handler.handleAction(ChallengeAction.Submit.INSTANCE);
  }

  public SubmitClickListener(ChallengeActionHandler listener, ThreeDS2Button button) {
    this.listener = listener;
    this.button = button;
  }
}
