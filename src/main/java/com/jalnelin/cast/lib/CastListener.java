package com.jalnelin.cast.lib;

/**
 * The listener of a Google Cast controller: the same callbacks as CastStateListener.
 */
public interface CastListener extends CastStateListener {
}
