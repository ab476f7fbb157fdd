/*
 * Builds one UPnP SOAP request body as a string. The action element, whose u prefix is bound to
 * the service type, wraps one child element per argument. Only the service type and the argument
 * values are escaped; action and argument names are written as given.
 */
package com.jalnelin.dlna.lib.soap;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SOAP envelope that invokes a UPnP action on a service.
 */
public class SOAP {

    /**
     * The arguments are written in the map's iteration order; values are XML-escaped.
     */
    public String getActionInvocationSOAPRequestXML(String action, String serviceType, HashMap<String, String> arguments) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
           .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        xml.append("<u:").append(action).append(" xmlns:u=\"").append(escape(serviceType)).append("\">");
        // A null map gives an action element with no children.
        if (arguments != null) {
            for (Map.Entry<String, String> argument : arguments.entrySet()) {
                xml.append('<').append(argument.getKey()).append('>')
                   .append(escape(argument.getValue()))
                   .append("</").append(argument.getKey()).append('>');
            }
        }
        xml.append("</u:").append(action).append("></s:Body></s:Envelope>");
        return xml.toString();
    }

    private static String escape(String value) {
        // A null value becomes an empty element, e.g. <CurrentURIMetaData></CurrentURIMetaData>.
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so that the entities added next are not escaped again;
        // "a&b<c" becomes "a&amp;b&lt;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
