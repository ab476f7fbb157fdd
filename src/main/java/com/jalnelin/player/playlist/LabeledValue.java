package com.jalnelin.player.playlist;

import app.playlist.parse.NamedValue;

public class LabeledValue extends NamedValue {

    public LabeledValue() {
        super();
    }

    /**
     * Exposes the inherited name and value as primary and secondary.
     */
    public String getPrimary() {
        return name;
    }

    public String getSecondary() {
        return value;
    }

}
