package com.jalnelin.dlna.lib.upnp.device.parse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import vast2.XmlUtil;

/**
 * vast2.XmlUtil's pull-parser steps under the names the description parser and the action replies
 * use; text comes back trimmed.
 */
public class XmlParserHelper {

    public static String readText(XmlPullParser parser, String name, String ns)
            throws IOException, XmlPullParserException {
        return XmlUtil.readElementText(parser, name, ns).trim();
    }

    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return XmlUtil.readText(parser).trim();
    }

    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        XmlUtil.skip(parser);
    }
}
