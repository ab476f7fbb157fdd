/*
 * A click listener that calls the handler's retry on each click; the clicked view is not used.
 */
package threeds.ui;

import android.view.View;

public final class RetryClickListener implements android.view.View.OnClickListener {
  public final ChallengeActionHandler listener;

  public RetryClickListener(ChallengeActionHandler listener) {
    this.listener = listener;
  }

  @Override
  public final void onClick(View view) {
    this.listener.retry();
  }
}
