/*
 * PlaylistLoader delivers a parsed Playlist or a VtnError through these callbacks.
 */
package com.jalnelin.player.playlist;

import ads.vast.VtnError;

public interface PlaylistListener {
    void onPlaylistLoaded(Playlist pPlaylist);
    void onPlaylistError(VtnError pError);
}
