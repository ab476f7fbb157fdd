/*
 * Parses a VAST response and reports either a list of usable ads or one error through the
 * VastListener. parseVast collects the ads, then processNextAd, processAd and deliverResult step
 * through them by adIndex. Each ad fires its AdProcessStart pings and is validated, then either
 * joins validAds or reports to its error URLs. A valid wrapper pauses the walk while a nested
 * VastLoader fetches its tag; its results join validAds and the walk resumes.
 */
package vast2;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.vast.Utils;
import ads.vast.VastErrorCode;
import logging.Logger;
import vast.VastError;
import vast.VastListener;
import vast.VastLoader;
import vast.VastSettings;

public class VastParser {
    /**
     * A null namespace lets require match elements by name alone, which fits with namespace
     * processing being turned off in parseXml.
     */
    public static final String namespace = null;
    private final String tag = getClass().getSimpleName();
    /**
     * Every Ad element that gave an inline or wrapper ad, in document order; adIndex points into
     * this list and is pre-incremented by deliverResult.
     */
    private List<VastAd> ads = new ArrayList<>();
    /**
     * Reported on success: valid ads from this response plus ads returned by followed wrappers.
     */
    protected List<VastAd> validAds = new ArrayList<>();
    private Context context;
    private VastSettings config;
    private VastListener callback;
    private boolean wrappersAllowed;
    private int adIndex = 0;
    private List<String> errorTags = new ArrayList<>();

    public VastParser(Context context, VastSettings config, VastListener callback, boolean wrappersAllowed) {
        this.context = context;
        this.config = config;
        this.callback = callback;
        this.wrappersAllowed = wrappersAllowed;
    }

    private void start() {
        this.deliverResult(null);
    }

    /**
     * Runs after each ad finishes: it advances adIndex, then continues, reports ads, or reports an
     * error. When verbose is off and any ad is already valid, the remaining ads are only
     * validated, without pings or wrapper loads, before onAdsLoaded. When verbose is on, every ad
     * is processed first.
     */
    private void deliverResult(VastError error) {
        int currentIndex = ++this.adIndex;
        VastErrorCode code;
        if (!this.config.verbose) {
            if (this.validAds.size() > 0) {
                for (int i = this.adIndex; i < this.ads.size(); i++) {
                    VastAd vast = this.ads.get(i);
                    if (vast.inLineAd != null) {
                        if (!vast.inLineAd.validate()) {
                            continue;
                        }
                    } else if (vast.wrapperAd == null || !vast.wrapperAd.validate()) {
                        continue;
                    }
                    this.validAds.add(vast);
                }

                this.callback.onAdsLoaded(this.validAds);
                return;
            }

            if (currentIndex < this.ads.size()) {
                this.processNextAd();
                return;
            }

            // With no valid ad and none left, a passed-in error is kept. Only a null one becomes
            // the generic no-valid-ad error: EC_300 for a nested wrapper load, where disablePost
            // is set, and EC_900 otherwise.
            code = this.config.disablePost ? VastErrorCode.EC_300 : VastErrorCode.EC_900;
            if (error == null) {
                error = VastError.ofErrorCode(code).setMessage("No valid vast ad found");
            }
        } else {
            if (currentIndex < this.ads.size()) {
                this.processNextAd();
                return;
            }

            if (this.validAds.size() > 0) {
                this.callback.onAdsLoaded(this.validAds);
                return;
            }

            code = this.config.disablePost ? VastErrorCode.EC_300 : VastErrorCode.EC_900;
            if (error == null) {
                error = VastError.ofErrorCode(code).setMessage("No valid vast ad found");
            }
        }

        this.fireErrorTags(error);
        this.callback.onError(error);
    }

    /**
     * A valid inline ad joins validAds, and an invalid one reports its own error to its error
     * URLs. Either way the inline ad's current error goes to deliverResult.
     */
    private void processAd(final VastAd ad) {
        VastError error = null;
        // A null ad, or an ad holding neither kind, goes through start(), which moves on to the
        // next ad.
        if (ad == null) {
            this.start();
        } else {
            AdExtensions extensions;
            if (ad.inLineAd != null) {
                extensions = ad.inLineAd.getExtensions();
                if (extensions != null) {
                    Logger.debug(this.tag, "fired AdProcessStart for inLineAd: " + ad.inLineAd.getAdTitle());
                    Utils.pingAll(extensions.getAdProcessStarts());
                }

                if (ad.inLineAd.validate()) {
                    this.validAds.add(ad);
                } else {
                    ad.fireErrors(ad.inLineAd.getError());
                }

                error = ad.inLineAd.getError();
            } else if (ad.wrapperAd != null) {
                extensions = ad.wrapperAd.getExtensions();
                if (extensions != null) {
                    Logger.debug(this.tag, "fired AdProcessStart for wrapperAd: " + ad.wrapperAd.getAdTagUri());
                    Utils.pingAll(extensions.getAdProcessStarts());
                }

                if (ad.wrapperAd.validate()) {
                    // A valid wrapper is followed only while the redirect budget is above zero and
                    // autoCache is on. Otherwise its error URLs get EC_302 or EC_300, and the walk
                    // moves on with that error.
                    if (this.config.maxRedirects <= 0) {
                        error = VastError.ofErrorCode(VastErrorCode.EC_302);
                        ad.fireErrors(error);
                        this.deliverResult(error);
                        return;
                    } else if (!this.config.autoCache) {
                        error = VastError.ofErrorCode(VastErrorCode.EC_300);
                        error.setMessage("Follow Additional wrappers was false");
                        ad.fireErrors(error);
                        this.deliverResult(error);
                        return;
                    }

                    // The nested settings copy this request's options, with one fewer redirect and
                    // disablePost set, so the nested parser reports EC_303 and EC_300 instead of
                    // EC_100 and EC_900.
                    VastSettings config = new VastSettings();
                    config.verbose = this.config.verbose;
                    config.maxRedirects = this.config.maxRedirects - 1;
                    config.sourceTag = this.config.sourceTag;
                    config.disablePost = true;
                    config.autoCache = this.config.autoCache;
                    config.trackEvents = this.config.trackEvents;
                    config.strictMode = this.config.strictMode;
                    config.ignoreErrors = this.config.ignoreErrors;

                    Logger.debug(this.tag, "Loading wrapper >>> " + ad.wrapperAd.getAdTagUri());
                    new VastLoader(this.context, ad.wrapperAd.getAdTagUri(), config, null, new VastListener() {
                        @Override
                        public void onError(VastError er) {
                            ad.fireErrors(er);
                            Logger.debug(VastParser.this.tag, "<<< Wrapper sent error " + er);
                            VastParser.this.deliverResult(er);
                        }

                        @Override
                        public void onAdsLoaded(List<VastAd> ads) {
                            Logger.debug(VastParser.this.tag, "<<< Wrapper responded with " + ads.size() + " ad(s)");

                            for (VastAd bAd : ads) {
                                // Each returned ad records this wrapper, so its error reporting
                                // also reaches the wrapper's error URLs.
                                bAd.wrappers.add(ad.wrapperAd);
                                VastParser.this.validAds.add(bAd);
                            }

                            VastParser.this.start();
                        }
                    }, this.isWrappersAllowed());
                    return;
                }

                ad.fireErrors(ad.wrapperAd.getError());
                error = ad.wrapperAd.getError();
            } else {
                this.start();
                return;
            }

            this.deliverResult(error);
        }
    }

    /**
     * Only checks that the parser is on the VAST root and logs its version. It doesn't advance, so
     * parseVast can require the same start tag.
     */
    private void parseVastTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "VAST");
        String tag = parser.getName();
        String version = parser.getAttributeValue(null, "version");
        Logger.info(this.tag, "VAST TAG FOUND: " + tag + ", version: " + version);
    }

    private void fireErrorTags(VastError error) {
        Logger.info("FIRE mVastErrorTags: " + this.errorTags);
    }

    /**
     * With namespace processing off, prefixed names are matched as written; nextTag places the
     * parser on the root start tag.
     */
    private void parseXml(String xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        this.parseVastTag(parser);
        this.parseVast(parser);
    }

    /**
     * Each Ad that parses to an inline or wrapper ad is stored with its id and sequence, which are
     * read first because AdParser moves off the start tag. Error texts are kept. The walk then
     * starts at the first ad, or reports EC_303 or EC_100 when there is none.
     */
    private void parseVast(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "VAST");

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String id = parser.getAttributeValue(null, "id");
                    String sequence = parser.getAttributeValue(null, "sequence");
                    Logger.info(this.tag, "AD TAG FOUND: " + name + ", id: " + id + ", sequence: " + sequence);
                    if (name.equals("Ad")) {
                        Object object = new AdParser(context, config).parseAd(parser);
                        if (object != null && object instanceof VastNode) {
                            VastAd ad = new VastAd();
                            ad.id = id;
                            ad.sequence = sequence;
                            ad.setAd((VastNode)object);
                            this.ads.add(ad);
                        }
                    } else if (name.equals("Error")) {
                        this.errorTags.add(XmlUtil.readElementText(parser, "Error", namespace));
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            if (this.ads.size() > 0) {
                this.processNextAd();
            } else {
                VastError error = VastError.ofErrorCode(this.config.disablePost ? VastErrorCode.EC_303 : VastErrorCode.EC_100).setMessage("No Ads found");
                this.fireErrorTags(error);
                this.callback.onError(error);
            }

            return;
        }
    }

    private boolean isWrappersAllowed() {
        return this.wrappersAllowed;
    }

    /**
     * Needs adIndex below the ad count, which every caller checks first.
     */
    private void processNextAd() {
        this.processAd(this.ads.get(this.adIndex));
    }

    /**
     * Any XML error ends with EC_100 sent to onError, and an IO error also adds a message; all
     * other results arrive through the callback.
     */
    public void parse(String xml) {
        try {
            this.parseXml(xml);
        } catch (XmlPullParserException e) {
            this.callback.onError(VastError.ofErrorCode(VastErrorCode.EC_100));
        } catch (IOException e) {
            this.callback.onError(VastError.ofErrorCode(VastErrorCode.EC_100).setMessage("IO Exception occurs"));
        }

    }
}
