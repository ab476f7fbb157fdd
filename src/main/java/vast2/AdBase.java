/*
 * Shared state for ad types that extend it, such as InLineAd: ad system, error and impression
 * URLs, extensions and creatives. Parsers write the protected fields directly, and the getters
 * return the same live lists.
 */
package vast2;

import java.util.ArrayList;
import java.util.List;

class AdBase {

    protected String adSystem;
    protected List<String> errors = new ArrayList<>();
    protected List<String> impressions = new ArrayList<>();
    protected AdExtensions extensions;
    protected List<Creative> creatives = new ArrayList<>();

    public AdBase() {
    }

    public List<Creative> getCreatives() {
        return this.creatives;
    }

    public List<String> getErrors() {
        return this.errors;
    }

    public AdExtensions getExtensions() {
        return this.extensions;
    }

    public List<String> getImpressions() {
        return this.impressions;
    }
}
