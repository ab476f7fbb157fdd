/*
 * Abstract holder for a video's metadata. id and duration start at zero, and every other field
 * starts as null.
 */
package com.jalnelin.player.controls;

public abstract class VideoItem {

    protected long id;
    protected String key;
    protected int duration;
    protected String title;
    protected String description;
    protected String category;
    protected String keywords;
    protected String posterURL;
    protected String mimeType;
    protected String deliveryType;

    public VideoItem() {
        super();
        id = 0;
        duration = 0;
    }

    @Override
    public String toString() {
        // Joins the fields with ", ". mimeType and deliveryType are left out, and null fields
        // print as "null".
        return id + ", " + key + ", " + title + ", " + description + ", " + duration + ", " + category + ", " + keywords + ", " + posterURL;
    }
}
