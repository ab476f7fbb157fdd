/*
 * Reads one Ad element and hands its InLine or Wrapper child to the matching parser, returning the
 * built ad, or null when neither child appears.
 */
package vast2;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vast.VastSettings;

class AdParser {
    private Context context;
    private VastSettings config;

    public AdParser(Context context, VastSettings config) {
        this.context = context;
        this.config = config;
    }

    protected Object parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Ad");
        AdBase baseAd = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("InLine".equals(name)) {
                baseAd = new InLineParser(context, config).parseInLine(parser);
            } else if ("Wrapper".equals(name)) {
                // Each Wrapper lowers the shared redirect budget in the settings object before it
                // is parsed, so later redirect checks see the reduced value.
                --config.maxRedirects;
                baseAd = new VastWrapperParser(context, config).parseWrapper(parser);
            } else {
                XmlUtil.skip(parser);
            }
        }
        // When an Ad has several InLine or Wrapper children, the last one wins, and every other
        // child is skipped.
        return baseAd;
    }
}
