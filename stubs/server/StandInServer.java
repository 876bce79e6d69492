import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the outside services the app talks to, for tests and local runs only (not part of the app):
 * - the remote SOAP service http://api.example/aService.asmx (method ED runs the operation named in Qe
 *   with the parameters in Ob; method IS stores an uploaded image and answers its path),
 * - the image hosts http://media.example and http://server.example (serve the stored images),
 * - the SMS gateway https://enterprise.smsgupshup.com/GatewayAPI/rest (keeps each message sent).
 * It is an HTTP proxy on 127.0.0.1: the JVM running the app points http.proxyHost/https.proxyHost at it.
 * It ends the gateway's TLS itself with the certificate in the given keystore.
 * A number's messages are read back, newest last, one per line, with GET http://sms.example/messages?to=NUMBER
 * Unknown operations get an ED reply whose text is {"ECOUNT":"Error: unknown operation NAME"}.
 * Everything the app saves is kept in memory while it runs.
 *
 * Usage: java -cp <class path with org.json> StandInServer PORT SEED_JSON KEYSTORE STOREPASS
 */
public class StandInServer {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SERVICE_NS = "http://service.example/";
    static final String GATEWAY_HOST = "enterprise.smsgupshup.com";

    interface Operation {
        String run(Map<String, String> p) throws Exception;
    }

    static final Map<String, Operation> OPERATIONS = new HashMap<>();

    static JSONObject data;
    static final Map<String, byte[]> images = new HashMap<>();
    static final Map<String, List<String>> messages = new HashMap<>();
    static int messageCount = 0;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        char[] pass = args[3].toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[2])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();

        OPERATIONS.put("storeA_Signin", StandInServer::signin);
        OPERATIONS.put("storeA_Startup", StandInServer::startup);
        HomeOps.register();
        TourPlanOps.register();
        EventOps.register();
        DailyOps.register();
        ClientOps.register();
        ReportOps.register();

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket s = server.accept();
            new Thread(() -> handle(s)).start();
        }
    }

    // ---- operations (method ED): one method each, registered by name in main ----

    static String signin(Map<String, String> p) throws Exception {
        JSONObject user = find("users", "MobileNo", p.get("MobileNo"));
        if (user == null) {
            return new JSONObject().put("ECOUNT", "Invalid Mobile No").toString();
        }
        JSONObject state = find("states", "StateId", user.getString("StateId"));
        JSONObject row = new JSONObject();
        row.put("UID", user.getString("UID"));
        row.put("SalesmanName", user.getString("SalesmanName"));
        row.put("RoleTypeCode", user.getString("RoleTypeCode"));
        row.put("StateId", user.getString("StateId"));
        row.put("StateName", state == null ? "" : state.getString("StateName"));
        return ecount(row);
    }

    static String startup(Map<String, String> p) throws Exception {
        JSONObject user = find("users", "UID", p.get("UID"));
        if (user == null) {
            return new JSONObject().put("ECOUNT", "Invalid UID").toString();
        }
        JSONObject row = new JSONObject();
        row.put("IsActive", user.getString("IsActive"));
        row.put("GPSInterval", user.getString("GPSInterval"));
        return ecount(row);
    }

    // ---- data helpers ----

    static JSONObject find(String table, String key, String value) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static String ecount(JSONObject... rows) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            a.put(row);
        }
        return new JSONObject().put("ECOUNT", a).toString();
    }

    // ---- SOAP ----

    static synchronized String ed(Map<String, String> props) throws Exception {
        String qe = props.getOrDefault("Qe", "");
        Map<String, String> params = new HashMap<>();
        String ob = props.getOrDefault("Ob", "");
        if (!ob.trim().equals("")) {
            JSONArray a = new JSONArray(ob);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                params.put(o.getString("ColumnName"), o.optString("ColumnData", ""));
            }
        }
        Operation op = OPERATIONS.get(qe);
        if (op == null) {
            return new JSONObject().put("ECOUNT", "Error: unknown operation " + qe).toString();
        }
        return op.run(params);
    }

    static synchronized String is(Map<String, String> props) {
        byte[] image = Base64.getMimeDecoder().decode(props.getOrDefault("IP", ""));
        String path = "/Upload/" + props.getOrDefault("Id", "") + ".jpg";
        images.put(path, image);
        return path;
    }

    static byte[] soap(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element call = firstElement(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
        String method = call.getLocalName();
        Map<String, String> props = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                props.put(n.getLocalName(), n.getTextContent());
            }
        }
        String result;
        if (method.equals("ED")) {
            result = ed(props);
        } else if (method.equals("IS")) {
            result = is(props);
        } else {
            throw new Exception("Unknown method " + method);
        }
        return envelope("<" + method + "Response xmlns=\"" + SERVICE_NS + "\"><" + method + "Result>"
                + xml(result) + "</" + method + "Result></" + method + "Response>");
    }

    static byte[] fault(String text) {
        return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(text)
                + "</faultstring></soap:Fault>");
    }

    static byte[] envelope(String inner) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + inner + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- SMS gateway ----

    static synchronized String sendSms(Map<String, String> q) {
        // Only send_to and msg are read here, and the reply is built from them alone. The gateway
        // itself also checks the account's userid and password and the method parameter. In this
        // stub those parameters have no effect, so any request to this path that has both send_to
        // and msg set is kept as a sent message.
        String to = q.getOrDefault("send_to", "");
        String msg = q.getOrDefault("msg", "");
        if (to.equals("") || msg.equals("")) {
            return "error | " + to + " | send_to and msg are required";
        }
        messages.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
        messageCount++;
        return "success | " + to + " | " + messageCount;
    }

    static synchronized String smsTo(String to) {
        StringBuilder sb = new StringBuilder();
        for (String m : messages.getOrDefault(to, new ArrayList<>())) {
            sb.append(m).append("\n");
        }
        return sb.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- HTTP ----

    static void handle(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String first = readLine(in);
            if (first.equals("")) {
                return;
            }
            String[] line = first.split(" ");
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {
                if (!line[1].equals(GATEWAY_HOST + ":443")) {
                    respond(out, 403, "Forbidden", "text/plain", ("No route to " + line[1]).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, GATEWAY_HOST, 443, true);
                ssl.setUseClientMode(false);
                InputStream sin = ssl.getInputStream();
                OutputStream sout = ssl.getOutputStream();
                String[] inner = readLine(sin).split(" ");
                Map<String, String> innerHeaders = readHeaders(sin);
                serve(sout, inner[0], URI.create("https://" + GATEWAY_HOST + inner[1]), readBody(sin, sout, innerHeaders));
                ssl.close();
            } else {
                serve(out, line[0], URI.create(line[1]), readBody(in, out, headers));
            }
        } catch (Exception e) {
            System.err.println("StandInServer: " + e);
        }
    }

    static void serve(OutputStream out, String method, URI uri, byte[] body) throws IOException {
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (host.equals("api.example") && method.equals("POST")) {
            byte[] reply;
            try {
                reply = soap(body);
            } catch (Exception e) {
                respond(out, 500, "Internal Server Error", "text/xml; charset=utf-8", fault(e.toString()));
                return;
            }
            respond(out, 200, "OK", "text/xml; charset=utf-8", reply);
        } else if ((host.equals("media.example") || host.equals("server.example")) && method.equals("GET")) {
            byte[] image;
            synchronized (StandInServer.class) {
                image = images.get(path);
            }
            if (image == null) {
                respond(out, 404, "Not Found", "text/plain", ("No image " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, 200, "OK", "image/jpeg", image);
            }
        } else if (host.equals(GATEWAY_HOST) && path.equals("/GatewayAPI/rest")) {
            respond(out, 200, "OK", "text/plain", sendSms(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("sms.example") && path.equals("/messages") && method.equals("GET")) {
            respond(out, 200, "OK", "text/plain; charset=utf-8", smsTo(query(uri.getRawQuery()).getOrDefault("to", "")).getBytes(StandardCharsets.UTF_8));
        } else {
            respond(out, 404, "Not Found", "text/plain", ("Nothing at " + uri).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    // Reads byte by byte, so nothing past the headers is taken from the stream (the TLS handshake follows a CONNECT).
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while (!(line = readLine(in)).equals("")) {
            int i = line.indexOf(':');
            if (i > 0) {
                headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
        }
        return headers;
    }

    static byte[] readBody(InputStream in, OutputStream out, Map<String, String> headers) throws IOException {
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(in.readNBytes(size));
                readLine(in);
            }
            readHeaders(in);
            return b.toByteArray();
        }
        if (headers.containsKey("content-length")) {
            return in.readNBytes(Integer.parseInt(headers.get("content-length")));
        }
        return new byte[0];
    }
}
