package app.session.device;

/**
 * Told when a challenge fails.
 */
public interface FailureCallback {
}
