package vast2;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vast.VastSettings;

/**
 * The parser class which parses the AdWrapper.
 */
class VastWrapperParser extends BaseParser {

    private Context context;
    private VastSettings config;

    /**
     * Construct an VastWrapperParser concrete object.
     *
     * @param context context of the ad
     * @param config settings of the ad
     */

    public VastWrapperParser(Context context, VastSettings config) {
        this.context = context;
        this.config = config;
    }


    /**
     * Construct a VastWrapper object from the "Wrapper" xml tag.
     * <Wrapper>
     * <AdSystem></AdSystem>
     * <VASTAdTagURI></VASTAdTagURI>
     * <Error></Error>
     * <Impression></Impression>
     * <Creatives></Creatives>
     * <Extensions></Extensions>
     * </Wrapper>
     * Other tags are skipped.
     *
     * @param parser parser positioned on the "Wrapper" start tag
     *
     * @return ad wrapper
     */
    protected VastWrapper parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Throws unless the parser sits on the Wrapper start tag.
        parser.require(XmlPullParser.START_TAG, VastParser.namespace, "Wrapper");

        VastWrapper wrapper = new VastWrapper();

        // The first END_TAG read here must be Wrapper's own. This only holds because every branch
        // below consumes its child element through that child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {

            // Text, whitespace and comments between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A repeated AdSystem or VASTAdTagURI overwrites the earlier value. Error and
            // Impression entries accumulate instead.
            if ("AdSystem".equals(name)) {
                wrapper.adSystem = XmlUtil.readElementText(parser, "AdSystem", VastParser.namespace);
            } else if ("VASTAdTagURI".equals(name)) {
                wrapper.adTagUri = XmlUtil.readElementText(parser, "VASTAdTagURI", VastParser.namespace);
            } else if ("Error".equals(name)) {
                wrapper.errors.add(XmlUtil.readElementText(parser, "Error", VastParser.namespace));
            } else if ("Impression".equals(name)) {
                wrapper.impressions.add(XmlUtil.readElementText(parser, "Impression", VastParser.namespace));
            } else if ("Creatives".equals(name)) {
                // A second Creatives or Extensions block replaces the first rather than merging.
                wrapper.creatives = parseCreatives(parser);
            } else if ("Extensions".equals(name)) {
                wrapper.extensions = parseExtensions(parser);
            } else {
                // Unknown tags are skipped together with all their nested content, keeping the
                // loop's end-tag check aligned.
                XmlUtil.skip(parser);
            }
        }

        return wrapper;
    }
}
