/*
 * Abstract base giving subclasses a protected String-to-String HashMap that starts out empty.
 */
package com.jalnelin.player.playlist;

import java.util.HashMap;

public abstract class StringMapHolder {

    protected HashMap<String, String> hm;

    public StringMapHolder() {
        super();
        hm = new HashMap<>();
    }

}
