package com.jalnelin.cast.lib;

/**
 * The cast service as its binder hands it out; the same calls as CastManager.
 */
public interface CastServiceApi extends CastManager {
}
