/*
 * Holds an element's text along with its URL and event lists. The lists start empty, and the
 * getters return them directly, so callers share and can modify them.
 */
package vast2;

import java.util.ArrayList;
import java.util.List;

public class VastElement {

    protected String text;
    protected List<String> urls = new ArrayList<>();
    protected List<String> events = new ArrayList<>();

    public String getText() {
        return text;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        // May return null when no text was set.
        return text;
    }
}
