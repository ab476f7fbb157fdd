/*
 * Pull-parser helpers. readElementText requires the parser on the named start tag and leaves it on
 * the matching end tag, returning the trimmed text. skip consumes a whole element together with
 * its children.
 */
package vast2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

    public static String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // An element with no text, e.g. <Error/>, yields an empty string. After text, nextTag
        // moves on to the end tag.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    public static String readElementText(XmlPullParser parser, String xml_tag, String ns)
            throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, xml_tag);
        String element_value = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, xml_tag);
        return element_value;
    }

    public static void skip(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Must be called while positioned on a start tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Tracks nesting depth. For <a><b/></a> depth goes 1, 2, 1, 0 and stops on the end tag of
        // a.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
