/*
 * Subclass of AdTag that adds no fields or methods.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.AdTag;

public class PlaylistStore extends AdTag {
}
