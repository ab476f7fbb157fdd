package com.jalnelin.player.playlist;

import org.json.JSONObject;

/**
 * The browsing state a remote sys_command (socket) acts on: the selected category and the
 * filters of the playlist's listing.
 */
public class PlaylistData {

    private final State state = new State();
    private final Filters filters = new Filters();

    public void clear() {
        state.setCategoryID(null);
        filters.clear();
    }

    public State getState() {
        return state;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class State {
        private String categoryID;

        public void setCategoryID(String categoryID) {
            this.categoryID = categoryID;
        }
    }

    public static class Filters {
        private JSONObject data = new JSONObject();

        public void clear() {
            data = new JSONObject();
        }

        public void setData(JSONObject data) {
            this.data = data;
        }
    }
}
