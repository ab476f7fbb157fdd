/*
 * Holds a source, a poll URL and a poll key string.
 */
package app.playlist.parse;

public abstract class PollSource {
    protected String source;
    protected String pollUrl;
    protected String pollKey;
}
