package com.jalnelin.dlna.lib.upnp.device.parse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Pull-parser steps shared by the description parser and the action replies.
 */
public class XmlParserHelper {

    /**
     * On the start tag NAME: returns its text and leaves the parser on its end tag.
     */
    public static String readText(XmlPullParser parser, String name, String ns)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, name);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, name);
        return text;
    }

    /**
     * On a start tag: returns its text ("" when empty) and leaves the parser on its end tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result.trim();
    }

    /**
     * On a start tag: skips it with everything inside, up to its end tag.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document");
            }
        }
    }
}
