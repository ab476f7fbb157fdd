package qoe;

/**
 * Common base of the player's trackers (QoETracker, PlayerEventTracker); it adds no members.
 */
public abstract class BaseTracker {
}
