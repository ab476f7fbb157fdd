package app.playlist.parse;

import com.jalnelin.player.playlist.AdSource;

import java.util.ArrayList;
import java.util.List;

public abstract class Playlist {

    /**
     * items starts empty, never null. id and name start null.
     */
    protected List<AdSource> items = new ArrayList<>();
    protected String id;
    protected String name;

}
