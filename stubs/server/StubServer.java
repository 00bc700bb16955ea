// A stand-in for the app's server, for runs and tests here: the HTTP side (JDK HttpServer).
// Start it from the project root:
//   javac -d target/stub-server stubs/server/*.java && java -cp target/stub-server StubServer [port]
// It listens on 127.0.0.1 (port 80 by default) and answers every host name the same way.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final String API = "/baby/index.php/api/";
    static final String CAMERA_API = "/greetcamera/api/";
    private static final Pattern TPL_IMAGE = Pattern.compile("/images/tpl(\\d+)(?:-(\\d+)x(\\d+))?\\.png");

    private final Content content;
    private final Api api;

    private StubServer(Content content) {
        this.content = content;
        this.api = new Api(content);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String base = "http://service.example" + (port == 80 ? "" : ":" + port);
        Path data = Path.of("stubs", "server", "data.txt");
        if (!Files.isReadable(data)) {
            System.err.println("StubServer: cannot read " + data + " (start it from the project root)");
            System.exit(1);
        }
        StubServer stub = new StubServer(new Content(data, base));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.err.println("StubServer: cannot listen on 127.0.0.1:" + port + " (" + e.getMessage() + ")");
            System.exit(2);
            return;
        }
        http.createContext("/", stub::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ (links use " + base + ")");
    }

    /** One request: its path, parameters (query, then form or multipart body) and uploaded files. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        final String sid;
        byte[] body = new byte[0];
        /** Set by a call that starts or ends a session: the Set-Cookie header value. */
        String setCookie;

        Req(String method, String path, String sid) {
            this.method = method;
            this.path = path;
            this.sid = sid;
        }

        String get(String name) {
            return params.getOrDefault(name, "").trim();
        }

        int num(String name, int dflt) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    record Upload(String filename, byte[] data) {}

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Req req = parse(ex);
            String p = req.path;
            Matcher tpl = TPL_IMAGE.matcher(p);
            if (p.startsWith(API) || p.startsWith(CAMERA_API)) {
                Object answer = api.call(p.startsWith(API) ? p.substring(API.length()) : p.substring(1), req);
                if (answer == null) {
                    send(ex, 404, "application/json; charset=utf-8", Json.write(Api.refuse("unknown call: " + p)));
                    return;
                }
                if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer));
            } else if (p.startsWith("/uploads/")) {
                Upload u = api.upload(p.substring("/uploads/".length()));
                sendBytes(ex, u == null ? null : u.data(), u == null ? null : contentType(u.filename()));
            } else if (tpl.matches()) {
                String[] t = content.find("tpl", tpl.group(1));
                boolean preview = tpl.group(2) != null;
                int w = preview ? Math.min(Integer.parseInt(tpl.group(2)), 2000) : 480;
                int h = preview ? Math.min(Integer.parseInt(tpl.group(3)), 2000) : 640;
                sendBytes(ex, t == null || w < 1 || h < 1 ? null : content.templateImage(t, w, h, preview), "image/png");
            } else if (p.startsWith("/images/") && p.endsWith(".png")) {
                sendBytes(ex, content.image(p.substring(8, p.length() - 4)), "image/png");
            } else if (p.startsWith("/media/") && p.endsWith(".mp3")) {
                String[] a = content.find("audio", p.substring(7, p.length() - 4));
                sendBytes(ex, a == null ? null : Content.silentMp3(Integer.parseInt(a[1])), "audio/mpeg");
            } else if (req.method.equals("POST") && isGateway(p)) {
                send(ex, 200, "text/xml; charset=utf-8", Gateway.answer(content, req.body));
            } else {
                String html = api.page(req);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        html == null ? Api.html("没有这个页面", "Not found: " + p) : html);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        }
    }

    /** The live programmes' media URLs (those not ending in .mp3) are the gateway's addresses. */
    private boolean isGateway(String path) {
        for (String[] r : content.all("radio")) {
            String media = content.url(r[8]);
            if (!media.endsWith(".mp3") && URI.create(media).getPath().equals(path)) return true;
        }
        return false;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        String sid = null;
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(Api.COOKIE)) sid = kv[1];
            }
        URI uri = ex.getRequestURI();
        Req req = new Req(ex.getRequestMethod().toUpperCase(), uri.getRawPath(), sid);
        parseForm(uri.getRawQuery(), req.params);
        try (InputStream in = ex.getRequestBody()) {
            req.body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) Multipart.parse(req.body, m.group(1), req);
        } else if (req.body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
        }
        return req;
    }

    /** a=1&b=%E4%BD%A0: UTF-8 percent-encoding (the app's client sends URLs in ASCII). */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            } catch (IllegalArgumentException e) {
                into.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
        else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** multipart/form-data as httpmime's MultipartEntity writes it. */
    static final class Multipart {
        static void parse(byte[] body, String boundary, Req req) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (name != null) {
                    if (filename != null) req.files.put(name, new Upload(filename, data));
                    else req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** The live radio gateway (jar/Info.java): the stream address of the channel named in videoname. */
    static final class Gateway {
        static String answer(Content content, byte[] xml) {
            String name = "";
            try {
                var f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                var doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
                var nodes = doc.getElementsByTagName("videoname");
                if (nodes.getLength() > 0) name = nodes.item(0).getTextContent().trim();
            } catch (Exception e) {
                return "<root><result>1</result><msg>bad request</msg></root>";
            }
            String[] ch = content.find("channel", name);
            String url = ch == null ? "" : "<androidurl>" + escape(content.url(ch[1])) + "</androidurl>";
            return "<root><body>" + url + "</body></root>";
        }

        static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
