/*
 * Holds one overlay ad tag's format, source, time range and slot values.
 */
package app.playlist.parse;

public abstract class AdTag {
    protected String format;
    protected String source;
    protected String start;
    protected String end;
    protected String slot;
    protected String slotDuration;
}
