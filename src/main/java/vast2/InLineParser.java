/*
 * Turns an InLine element into an InLineAd, filling its fields from known children and skipping
 * the rest. Single-valued children such as AdSystem, AdTitle and Description keep their last
 * occurrence, while Error and Impression URLs add up in document order. Creatives and Extensions
 * go to the shared BaseParser methods, and a second block of either replaces the first instead of
 * merging.
 */
package vast2;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vast.VastSettings;

class InLineParser extends BaseParser {
    private Context context;
    private VastSettings config;

    public InLineParser(Context context, VastSettings config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Expects the parser on the InLine start tag and returns with it on the matching end tag. An
     * InLine with no children gives an ad with empty lists, null text fields and no extensions.
     */
    protected InLineAd parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "InLine");
        InLineAd inLine = new InLineAd();

        while (true) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("AdSystem".equals(name)) {
                        inLine.adSystem = XmlUtil.readElementText(parser, "AdSystem", VastParser.namespace);
                    } else if ("AdTitle".equals(name)) {
                        inLine.adTitle = XmlUtil.readElementText(parser, "AdTitle", VastParser.namespace);
                    } else if ("Description".equals(name)) {
                        inLine.description = XmlUtil.readElementText(parser, "Description", VastParser.namespace);
                    } else if ("Error".equals(name)) {
                        inLine.errors.add(XmlUtil.readElementText(parser, "Error", VastParser.namespace));
                    } else if ("Impression".equals(name)) {
                        inLine.impressions.add(XmlUtil.readElementText(parser, "Impression", VastParser.namespace));
                    } else if ("Creatives".equals(name)) {
                        inLine.creatives = this.parseCreatives(parser);
                    } else if ("Extensions".equals(name)) {
                        inLine.extensions = this.parseExtensions(parser);
                    } else {
                        XmlUtil.skip(parser);
                    }
                }
            }

            return inLine;
        }
    }
}
