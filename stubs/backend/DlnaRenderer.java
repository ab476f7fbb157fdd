/*
 * Stand-in for a DLNA MediaRenderer on the network (not part of the app): a device on this machine,
 * on loopback only. It answers SSDP M-SEARCH for a MediaRenderer / AVTransport on UDP
 * 127.0.0.1:1900 (unicast: the app's search address, R.string.vtn_dlna_ssdp_search_address, points
 * here), serves its device description and the icon it lists (data/dlna/icon48.png) over HTTP on
 * localhost:8091 and takes the AVTransport SOAP
 * actions SetAVTransportURI, Play, Stop, GetTransportInfo and GetPositionInfo. Playback is
 * simulated: once Play is called the position runs with the clock through a clip of CLIP_SECONDS,
 * then the transport stops. GET /state tells what the device went through (for tests, which may
 * share the device with another process on this machine). Started once per process by
 * StubBackend.start().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer {

    public static final int SSDP_PORT = 1900;
    public static final int HTTP_PORT = 8091;
    public static final String UDN = "uuid:5f1c0d2e-stub-renderer-0001";
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String LOCATION = "http://127.0.0.1:" + HTTP_PORT + "/description.xml";

    /** Length of every clip the renderer "plays". */
    public static final int CLIP_SECONDS = 12;

    private static DlnaRenderer sInstance;

    private final DatagramSocket mSsdp;
    private final HttpServer mHttp;
    private final List<String> mActions = new ArrayList<>();
    private String mUri = "";
    private String mState = "NO_MEDIA_PRESENT";
    private long mPlayStartedAt;

    public static synchronized DlnaRenderer start() {
        if (sInstance == null) {
            try {
                sInstance = new DlnaRenderer();
            } catch (IOException e) {
                System.err.println("DLNA renderer did not start: " + e);
            }
        }
        return sInstance;
    }

    private DlnaRenderer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mSsdp = new DatagramSocket(new InetSocketAddress(loopback, SSDP_PORT));
        Thread ssdp = new Thread(this::answerSearches, "dlna-renderer-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
        mHttp = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        mHttp.createContext("/description.xml", this::description);
        mHttp.createContext("/control/AVTransport", this::control);
        mHttp.createContext("/state", this::state);
        mHttp.createContext("/icon48.png", this::icon);
        mHttp.start();
    }

    // ---- SSDP ----

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!mSsdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSsdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                String st = header(request, "ST");
                if (!request.startsWith("M-SEARCH") || st == null) continue;
                // A real device answers ssdp:all with one response each for the root device, its
                // uuid, its device type and its services, each with its own ST. Here a single
                // reply echoes ssdp:all itself, and a search for the device's own uuid gets no
                // answer.
                if (!(st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(DEVICE_TYPE) || st.equals(AVT))) continue;
                // The reply goes out at once rather than after a random delay of up to the MX
                // header's seconds.
                String reply = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + LOCATION + "\r\n"
                        + "SERVER: Linux/1.0 UPnP/1.0 StubRenderer/1.0\r\n"
                        + "ST: " + st + "\r\n"
                        + "USN: " + UDN + "::" + st + "\r\n\r\n";
                byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
                mSsdp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a closed socket ends the loop
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- HTTP ----

    private void description(HttpExchange exchange) throws IOException {
        // The description lists RenderingControl, SCPD and event URLs and a 120-pixel JPEG icon.
        // No HTTP context here serves those paths, unlike a real renderer.
        String xml = "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "  <device>\n"
                + "    <deviceType>" + DEVICE_TYPE + "</deviceType>\n"
                + "    <friendlyName>Living Room Renderer</friendlyName>\n"
                + "    <manufacturer>Stub</manufacturer>\n"
                + "    <modelName>Stub Renderer</modelName>\n"
                + "    <modelNumber>1</modelNumber>\n"
                + "    <UDN>" + UDN + "</UDN>\n"
                + "    <iconList>\n"
                + "      <icon><mimetype>image/png</mimetype><width>48</width><height>48</height><depth>24</depth><url>/icon48.png</url></icon>\n"
                + "      <icon><mimetype>image/jpeg</mimetype><width>120</width><height>120</height><depth>24</depth><url>/icon120.jpg</url></icon>\n"
                + "    </iconList>\n"
                + "    <serviceList>\n"
                + "      <service>\n"
                + "        <serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>\n"
                + "        <serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>\n"
                + "        <SCPDURL>/RenderingControl.xml</SCPDURL>\n"
                + "        <controlURL>/control/RenderingControl</controlURL>\n"
                + "        <eventSubURL>/event/RenderingControl</eventSubURL>\n"
                + "      </service>\n"
                + "      <service>\n"
                + "        <serviceType>" + AVT + "</serviceType>\n"
                + "        <serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>\n"
                + "        <SCPDURL>/AVTransport.xml</SCPDURL>\n"
                + "        <controlURL>/control/AVTransport</controlURL>\n"
                + "        <eventSubURL>/event/AVTransport</eventSubURL>\n"
                + "      </service>\n"
                + "    </serviceList>\n"
                + "  </device>\n"
                + "</root>\n";
        send(exchange, 200, "text/xml", xml);
    }

    /** The device's icon its description lists: a small placeholder PNG (data/dlna/icon48.png). */
    private void icon(HttpExchange exchange) throws IOException {
        send(exchange, 200, "image/png", java.nio.file.Files.readAllBytes(new java.io.File(StubBackend.dataDir(), "dlna/icon48.png").toPath()));
    }

    private void control(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
        String action = soapAction == null ? "" : soapAction.replace("\"", "");
        action = action.substring(action.indexOf('#') + 1);
        String reply;
        synchronized (this) {
            mActions.add(action);
            // Only these five actions are handled. Others that AVTransport requires, such as Seek,
            // GetMediaInfo and GetTransportSettings, get fault 401 here. InstanceID,
            // CurrentURIMetaData and Play's Speed argument are ignored.
            switch (action) {
                case "SetAVTransportURI":
                    mUri = argument(body, "CurrentURI");
                    mState = "STOPPED";
                    reply = "";
                    break;
                case "Play":
                    if (mUri.isEmpty()) {
                        send(exchange, 500, "text/xml", fault(701, "Transition not available"));
                        return;
                    }
                    mState = "PLAYING";
                    mPlayStartedAt = System.currentTimeMillis();
                    reply = "";
                    break;
                case "Stop":
                    if (!mUri.isEmpty()) mState = "STOPPED";
                    reply = "";
                    break;
                case "GetTransportInfo":
                    position();
                    reply = "<CurrentTransportState>" + mState + "</CurrentTransportState>"
                            + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                    break;
                case "GetPositionInfo":
                    int position = position();
                    // Every URI reports a duration of CLIP_SECONDS, whatever the media is.
                    String duration = mUri.isEmpty() ? "0:00:00" : time(CLIP_SECONDS);
                    reply = "<Track>" + (mUri.isEmpty() ? 0 : 1) + "</Track><TrackDuration>" + duration + "</TrackDuration>"
                            + "<TrackMetaData></TrackMetaData><TrackURI>" + escape(mUri) + "</TrackURI>"
                            + "<RelTime>" + time(position) + "</RelTime><AbsTime>" + time(position) + "</AbsTime>"
                            + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
                    break;
                default:
                    send(exchange, 500, "text/xml", fault(401, "Invalid Action"));
                    return;
            }
        }
        send(exchange, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:" + action + "Response xmlns:u=\"" + AVT + "\">" + reply + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    /** Seconds played of the current clip; the transport stops at its end. */
    private int position() {
        if (!"PLAYING".equals(mState)) return 0;
        long seconds = (System.currentTimeMillis() - mPlayStartedAt) / 1000;
        if (seconds >= CLIP_SECONDS) {
            mState = "STOPPED";
            return 0;
        }
        return (int) seconds;
    }

    private static String argument(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static String time(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String fault(int code, String description) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- what the device went through ----

    private void state(HttpExchange exchange) throws IOException {
        String text;
        synchronized (this) {
            position();
            text = "state=" + mState + "\nuri=" + mUri + "\nactions=" + String.join(",", mActions) + "\n";
        }
        send(exchange, 200, "text/plain", text);
    }

    /** The renderer's state as GET /state gives it: state, uri, actions (comma-separated). */
    public static java.util.Map<String, String> state() throws IOException {
        java.util.Map<String, String> state = new java.util.HashMap<>();
        java.net.URLConnection connection = new java.net.URL("http://127.0.0.1:" + HTTP_PORT + "/state").openConnection();
        String text = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) state.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return state;
    }
}
