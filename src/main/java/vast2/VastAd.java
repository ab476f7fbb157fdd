/*
 * One Ad entry of a VAST response: its id and sequence, an inline or a wrapper ad, and the
 * wrappers that led to it when it came from following a wrapper. fireErrors pings every collected
 * error URL with the error code and error info filled in.
 */
package vast2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ads.vast.Utils;
import vast.VastError;

public class VastAd {
    protected String id;
    protected String sequence;
    protected InLineAd inLineAd;
    protected VastWrapper wrapperAd;
    /**
     * The parser fills this when the ad came back in a wrapper's response; each entry is a wrapper
     * whose tag led here, so its error URLs are pinged too.
     */
    protected List<VastWrapper> wrappers = new ArrayList<>();

    public VastAd() {
    }

    public InLineAd getInLineAd() {
        return this.inLineAd;
    }

    protected void fireErrors(VastError error) {
        if (error == null) {
            if (this.wrapperAd != null && this.wrapperAd.validate()) {
                error = this.wrapperAd.getError();
            }

            if (this.inLineAd != null && !this.inLineAd.validate()) {
                error = this.inLineAd.getError();
            }
        }

        // A set, so a URL shared by the ad and its wrappers is pinged only once.
        HashSet<String> urls = new HashSet<>();
        List<String> adSourceErrors;
        if (this.inLineAd != null) {
            adSourceErrors = this.inLineAd.getErrors();
            urls.addAll(adSourceErrors);
        } else if (this.wrapperAd != null) {
            adSourceErrors = this.wrapperAd.getErrors();
            urls.addAll(adSourceErrors);
        }

        for (VastWrapper w : this.wrappers) {
            urls.addAll(w.getErrors());
        }

        // The keys are the URL-encoded forms of the bracketed ERRORCODE and ERRORINFO macros. The
        // code is added only when positive, and the info only when there is a message. For
        // example, message timeout with status 404 becomes
        // errorMessage%3Dtimeout%26errorStatus%3D404.
        HashMap<String, String> macros = new HashMap<>();
        if (error != null) {
            if (error.getCode() > 0) {
                macros.put("%5BERRORCODE%5D", String.valueOf(error.getCode()));
            }

            if (error.getMessage() != null) {
                String errorMsg = "errorMessage=" + error.getMessage();
                if (error.getStatusCode() != -1) {
                    errorMsg = errorMsg + "&errorStatus=" + error.getStatusCode();
                }

                try {
                    errorMsg = URLEncoder.encode(errorMsg, "UTF-8");
                    macros.put("%5BERRORINFO%5D", errorMsg);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        Utils.pingAll(urls, macros);
    }

    /**
     * Stores the node by its runtime type. Any other VastNode leaves both fields unchanged, and a
     * second call replaces the field of its own kind.
     */
    public void setAd(VastNode ad) {
        if (ad instanceof InLineAd) {
            this.inLineAd = (InLineAd) ad;
        } else if (ad instanceof VastWrapper) {
            this.wrapperAd = (VastWrapper) ad;
        }

    }

    public VastWrapper getWrapperAd() {
        return this.wrapperAd;
    }

    public List<VastWrapper> getWrappers() {
        return this.wrappers;
    }

    public String toString() {
        String s = "\nVASTAd:";
        if (this.inLineAd != null) {
            s += "\n;INLINE: " + this.inLineAd;
        }

        if (this.wrapperAd != null) {
            s += "\n;WRAPPER: " + this.wrapperAd;
        }

        if (this.wrappers.size() > 0) {
            s += "\n\n";

            VastWrapper wrapper;
            for (Iterator iterator = this.wrappers.iterator(); iterator.hasNext(); s += "\n" + wrapper) {
                wrapper = (VastWrapper) iterator.next();
            }

            s += "\n\n";
        }

        return s;
    }
}
