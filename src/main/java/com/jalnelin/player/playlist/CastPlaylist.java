/*
 * PlaylistLoader variant that sets tag to "CAST_PLAYLIST". In fetchHost it asks ServerConfig for
 * the cast playlist URL and passes that URL to requestPlaylist.
 */
package com.jalnelin.player.playlist;

import android.content.Context;

import com.jalnelin.lib.VtnLog;
import app.serverconfig.ServerConfig;

import com.jalnelin.utils.VtnMeta;

public class CastPlaylist extends PlaylistLoader {

    public CastPlaylist(Context context, String source, VtnMeta vtnMeta, PlaylistListener listener) {
        super(context, source, vtnMeta, listener);

        tag = "CAST_PLAYLIST";
    }

    @Override
    protected void fetchHost() {
        VtnLog.debug("REQUESTING CAST PLAYLIST");

        ServerConfig.getCastPlaylistUrl(context, new ServerConfig.UrlCallback() {
            @Override
            public void onUrlReady(String url) {
                // The playlist request starts only when the callback delivers the URL.
                requestPlaylist(url);
            }
        });
    }

}
