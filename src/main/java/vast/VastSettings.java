/*
 * Holds public, mutable options for VAST loading; VastLoader reads disablePost to choose GET or
 * POST.
 */
package vast;

public class VastSettings {
    public boolean verbose = false;

    public int maxRedirects = 4;

    public String sourceTag = "EXAMPLECO";

    public boolean disablePost = false;

    public boolean autoCache = true;

    public boolean trackEvents = true;

    public boolean strictMode = false;

    public boolean ignoreErrors = false;
}
