/*
 * Walks the creative and extension parts of a VAST ad with a pull parser, using one method per
 * element, each called with the parser on that element's start tag. Every method runs the same
 * loop: it advances until next() yields an end tag, sends known child start tags to a reader or a
 * nested method, and skips unknown subtrees whole. Because each child reader consumes through its
 * own end tag, the end tag that stops the loop is the element's own, which leaves the caller's
 * loop in step. Attributes are read before advancing, since they belong to the current start tag.
 * Results come back as new objects, except in parseExtension, which appends into the caller's
 * AdExtensions.
 */
package vast2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import logging.Logger;

class BaseParser {
    /**
     * Simple name of the runtime class, so a subclass such as InLineParser logs under its own
     * name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Reads the id, sequence, adId and apiFramework attributes from the Creative start tag, each
     * null when absent, then keeps only a Linear child. A second Linear replaces the first.
     */
    protected Creative parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Creative");
        Creative creative = new Creative();
        creative.creativeId = parser.getAttributeValue(null, "id");
        creative.sequence = parser.getAttributeValue(null, "sequence");
        creative.adId = parser.getAttributeValue(null, "adId");
        creative.apiFramework = parser.getAttributeValue(null, "apiFramework");

        // The outer loop runs only once, because the return inside it ends the method as soon as
        // the inner loop reaches the end tag.
        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Linear".equals(name)) {
                        creative.linear = this.parseLinear(parser);
                    } else if ("NonLinearAds".equals(name)) {
                        // NonLinearAds, CompanionAds and CretiveExtensions are skipped just like
                        // any unknown child, and these branches only name them.
                        XmlUtil.skip(parser);
                    } else if ("CompanionAds".equals(name)) {
                        XmlUtil.skip(parser);
                    } else if ("CretiveExtensions".equals(name)) {
                        XmlUtil.skip(parser);
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return creative;
        }
    }

    /**
     * Appends the text of each AdProcessStart and Viewability child to the given extensions, so
     * several Extension elements add up in one AdExtensions; other children are skipped.
     */
    protected void parseExtension(XmlPullParser parser, AdExtensions extensions) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Extension");

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("AdProcessStart".equals(name)) {
                        extensions.adProcessStarts.add(XmlUtil.readElementText(parser, "AdProcessStart", VastParser.namespace));
                    } else if ("Viewability".equals(name)) {
                        extensions.viewabilityUrls.add(XmlUtil.readElementText(parser, "Viewability", VastParser.namespace));
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return;
        }
    }

    /**
     * Returns the creatives in document order; an empty Creatives element gives an empty list, not
     * null.
     */
    protected List<Creative> parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Creatives");
        List<Creative> list = new ArrayList<>();

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Creative".equals(name)) {
                        list.add(this.parseCreative(parser));
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return list;
        }
    }

    /**
     * Creates one AdExtensions and lets every Extension child add to it, so two Extension elements
     * that each hold an AdProcessStart give a list of two URLs.
     */
    protected AdExtensions parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Extensions");
        AdExtensions extensions = new AdExtensions();

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Extension".equals(name)) {
                        this.parseExtension(parser, extensions);
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return extensions;
        }
    }

    /**
     * Keeps skipoffset as the raw attribute string, or null, and logs it; Duration also stays as
     * unparsed text. MediaFiles blocks append, so two blocks merge into one list, while a repeated
     * VideoClicks or TrackingEvents replaces the earlier result.
     */
    protected Linear parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Linear");
        Linear linear = new Linear();
        linear.skipOffset = parser.getAttributeValue(null, "skipoffset");
        Logger.info(this.tag + " parseLinear: ", "skipoffset: " + linear.skipOffset);

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Duration".equals(name)) {
                        linear.duration = XmlUtil.readElementText(parser, "Duration", VastParser.namespace);
                    } else if ("MediaFiles".equals(name)) {
                        linear.mediaFiles.addAll(this.parseMediaFiles(parser));
                    } else if ("VideoClicks".equals(name)) {
                        linear.videoClicks = this.parseVideoClicks(parser);
                    } else if ("TrackingEvents".equals(name)) {
                        linear.trackingEvents = this.parseTrackingEvents(parser);
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return linear;
        }
    }

    /**
     * Builds one MediaFile per MediaFile child. It copies every attribute as a string before
     * reading the body, because reading the body moves the parser past the start tag that holds
     * the attributes.
     */
    protected List<MediaFile> parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "MediaFiles");
        List<MediaFile> list = new ArrayList<>();

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("MediaFile".equals(name)) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.id = parser.getAttributeValue(null, "id");
                        mediaFile.delivery = parser.getAttributeValue(null, "delivery");
                        mediaFile.type = parser.getAttributeValue(null, "type");
                        mediaFile.bitrate = parser.getAttributeValue(null, "bitrate");
                        mediaFile.minBitrate = parser.getAttributeValue(null, "minBitrate");
                        mediaFile.maxBitrate = parser.getAttributeValue(null, "maxBitrate");
                        mediaFile.width = parser.getAttributeValue(null, "width");
                        mediaFile.height = parser.getAttributeValue(null, "height");
                        mediaFile.scalable = parser.getAttributeValue(null, "scalable");
                        mediaFile.maintainAspectRatio = parser.getAttributeValue(null, "maintainAspectRatio");
                        mediaFile.codec = parser.getAttributeValue(null, "codec");
                        mediaFile.apiFramework = parser.getAttributeValue(null, "apiFramework");
                        mediaFile.url = XmlUtil.readElementText(parser, "MediaFile", VastParser.namespace);
                        list.add(mediaFile);
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return list;
        }
    }

    /**
     * Groups tracking URLs by their event attribute, so two Tracking elements with event start
     * give two URLs under start.
     */
    protected MultiValueMap parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "TrackingEvents");
        MultiValueMap map = new MultiValueMap();

        while (true) {
            while (true) {
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("Tracking".equals(name)) {
                            String event = parser.getAttributeValue(null, "event");
                            // The text is read even when event is null, so the parser passes this
                            // element's end tag; the URL is then dropped.
                            String url = XmlUtil.readElementText(parser, "Tracking", VastParser.namespace);
                            if (event != null) {
                                map.add(event, url);
                            }
                        } else {
                            XmlUtil.skip(parser);
                        }
                    }
                }

                return map;
            }
        }
    }

    /**
     * Packs the clicks into a VastElement: ClickThrough text goes to text, where a later one
     * overwrites an earlier one, while ClickTracking and CustomClick texts go to urls and events
     * in document order.
     */
    protected VastElement parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "VideoClicks");
        VastElement elem = new VastElement();

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("ClickThrough".equals(tagName)) {
                        elem.text = XmlUtil.readElementText(parser, "ClickThrough", VastParser.namespace);
                    } else if ("ClickTracking".equals(tagName)) {
                        elem.urls.add(XmlUtil.readElementText(parser, "ClickTracking", VastParser.namespace));
                    } else if ("CustomClick".equals(tagName)) {
                        elem.events.add(XmlUtil.readElementText(parser, "CustomClick", VastParser.namespace));
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return elem;
        }
    }
}
