/*
 * Three public string fields that callers can set directly, each with a getter; any field left
 * unset stays null.
 */
package com.jalnelin.player.playlist;

/**
 * The view-stats credentials of the playlist's allritiesPlugin.
 */
public class StreamInfo {

    public String clientId;
    public String token;
    public String videoId;

    public String getClientId() {
        return clientId;
    }

    public String getApiToken() {
        return token;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Prints the client id and video id only, leaving the token out.
     */
    @Override
    public String toString() {
        return "client_id: " + clientId + ", video_id: " + videoId;
    }
}
