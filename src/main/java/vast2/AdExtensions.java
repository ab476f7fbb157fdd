/*
 * Collects the text of AdProcessStart and Viewability elements as two URL lists, which the
 * extension parser fills in document order.
 */
package vast2;

import java.util.ArrayList;
import java.util.List;

class AdExtensions {
    protected List<String> adProcessStarts = new ArrayList<>();
    protected List<String> viewabilityUrls = new ArrayList<>();

    public AdExtensions() {
    }

    public List<String> getAdProcessStarts() {
        return this.adProcessStarts;
    }

    public String toString() {
        return "{" + this.adProcessStarts + "," + this.viewabilityUrls + "}";
    }
}
