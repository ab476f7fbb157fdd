package threeds.message;

/**
 * A challenge request handed to a ChallengeHandler.
 */
public class ChallengeRequest {
}
