package app.playlist.parse;

/**
 * A bare name and value pair; both start as null.
 */
public abstract class NamedValue {
    protected String value;
    protected String name;
}
