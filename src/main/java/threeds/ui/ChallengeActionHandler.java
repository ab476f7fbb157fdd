/*
 * Takes challenge actions from a screen, plus a separate retry call.
 */
package threeds.ui;

import threeds.transaction.ChallengeAction;

public interface ChallengeActionHandler {
    void handleAction(ChallengeAction action);

    void retry();
}
