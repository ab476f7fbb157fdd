/*
 * Poll settings; retry starts at 3 and interval at 10.
 */
package app.playlist.parse;

public abstract class PollSettings {
    protected String source;
    protected int retry = 3;

    protected String pollUrl;
    protected int interval = 10;
}
