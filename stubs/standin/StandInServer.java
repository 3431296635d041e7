// Stand-in for the outside hosts the app calls: one HTTP server on 127.0.0.1:80 and one HTTPS server
// on 127.0.0.1:443 (the test JVM maps the host names to 127.0.0.1 with -Djdk.net.hosts.file and
// trusts the certificate the build makes), routing each request by its Host header to the academic
// API (AcademicApi), the campus helper API (CampusHelperApi), the campus WLAN portal and its
// connectivity probe (WlanPortal), the file box (FileBox) or the campus info web app (CampusInfoApp).
// It keeps a log of the requests. The ports are fixed: one server at a time.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer implements AutoCloseable {
    /** Where the stand-ins' data is read from, relative to the working directory (the project root). */
    static final String DATA_FILE = "stubs/standin/standin-data.json";

    /** One received request, as the log keeps it. */
    public static final class Request {
        public final String method;
        public final String host;
        /** Path and raw query, e.g. "/api/v2/jw/validate?stuid=...". */
        public final String path;
        public final String body;

        Request(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An answer: status, content type and body (text, or bytes); location is set for redirects. */
    static final class Reply {
        final int status;
        final String type;
        final String body;
        byte[] bytes;
        String location;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString());
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }

        static Reply bytes(byte[] content) {
            Reply reply = new Reply(200, "application/octet-stream", null);
            reply.bytes = content;
            return reply;
        }
    }

    public final AcademicApi academic;
    public final CampusHelperApi helper;
    public final WlanPortal portal;
    public final FileBox box = new FileBox();

    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts the stand-ins with the certificate the test JVM trusts. */
    public static StandInServer start() throws Exception {
        return new StandInServer(true);
    }

    /** Starts them with a certificate for the same names that nobody trusts (TLS failure cases). */
    public static StandInServer startUntrusted() throws Exception {
        return new StandInServer(false);
    }

    public StandInServer(boolean trusted) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        academic = new AcademicApi(data);
        helper = new CampusHelperApi(academic);
        portal = new WlanPortal(data);

        String dir = System.getProperty("standin.dir", "target/standin");
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + (trusted ? "/server.p12" : "/untrusted.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        // Pinned to the JDK's TLS: Robolectric puts Conscrypt first among the providers
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::handle);
        // Started first: only a started server gives its port back when stopped
        http.start();
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
    }

    /** A copy of the requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearRequests() {
        log.clear();
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = readBody(exchange.getRequestBody());
            log.add(new Request(method, host, query == null ? path : path + "?" + query, body));
            switch (host) {
                case "m.studentapp.example":
                    reply = academic.handle(method, path, body, exchange.getRequestHeaders().getFirst("User-Agent"));
                    break;
                case "m.zjuqsc.com":
                    reply = helper.handle(method, path, query);
                    break;
                case "net.zju.edu.cn":
                case "generate_204.portal.example":
                    reply = portal.handle(method, host, path, body);
                    break;
                case "box.mobileapp.example":
                    reply = box.handle(method, path);
                    break;
                case "app.zjuqsc.com":
                    reply = CampusInfoApp.handle(method, path, query);
                    break;
                default:
                    reply = Reply.text(404, "No stand-in for host " + host);
            }
        } catch (Exception e) {
            // HttpServer drops exceptions silently: print it, and answer 500
            e.printStackTrace();
            reply = Reply.text(500, e.toString());
        }
        byte[] out = reply.bytes != null ? reply.bytes
                : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Splits "a=1&b=2" into its decoded fields. A query string keeps "+" as it is; a form body
     * turns "+" into a space.
     */
    static Map<String, String> fields(String encoded, boolean plusIsSpace) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
        }
        return fields;
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }
}
