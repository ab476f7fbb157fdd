/*
 * Wraps SocketClient so a missing Socket.IO library at runtime, seen as NoClassDefFoundError, or a
 * ClassCastException while connecting, only logs. The client then stays null and disconnect does
 * nothing.
 */
package socket;

import com.jalnelin.player.playlist.Playlist;

import config.VideoPlayer;
import logging.Logger;

public class SocketManager {

    private SocketClient socketClient;
    public interface ConnectionListener {

    }

    public SocketManager(Playlist playlist, VideoPlayer playerConfig, ConnectionListener listener) {
        try {
            socketClient = new SocketClient(playlist, playerConfig, listener);
        } catch (NoClassDefFoundError | ClassCastException e) {
            Logger.log("SOCKET IO NOT AVAILABLE");
        }
    }

    public void disconnect() {
        if (socketClient != null) {
            socketClient.disconnect();
        }
    }
}
