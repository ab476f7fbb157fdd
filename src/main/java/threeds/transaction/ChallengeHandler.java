/*
 * Handles a challenge request; the nested serializable factory creates a handler for an acsUrl
 * with a failure callback.
 */
package threeds.transaction;

import java.io.Serializable;

import app.session.device.FailureCallback;
import threeds.message.ChallengeRequest;

public interface ChallengeHandler {
  void handleChallenge(ChallengeRequest cReq);

  interface ChallengeHandlerFactory extends Serializable {
    ChallengeHandler create(String acsUrl, FailureCallback error);
  }
}
