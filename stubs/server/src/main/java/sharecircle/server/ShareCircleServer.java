/*
 * Replacement of Share Circle's backend server (stubs/server), which is not in the repository.
 * A JDK HTTP server on this machine: every POST /api/... carries the form field "data", the
 * AES text of a JSON request; the reply is the AES text of {code, message, data} under the same
 * key pair. Uploaded files and the catalogue's images are served back by GET, with Range.
 * Run: mvn -f stubs/server/pom.xml compile exec:java [-Dexec.args=PORT]
 */
package sharecircle.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShareCircleServer {
    public static final int DEFAULT_PORT = 8686;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer http;
    private final Api api;

    private ShareCircleServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Starts on the loopback address; uploads go to a new folder under the system's temp. */
    public static ShareCircleServer start(int port) throws IOException {
        File files = Files.createTempDirectory("sharecircle-files").toFile();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ShareCircleServer server = new ShareCircleServer(http, new Api(files));
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    server.serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public Api api() {
        return api;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] data = api.file(path);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                sendFile(ex, data);
            }
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Multipart multipart = null;
        String data;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart = new Multipart(contentType, body);
            data = multipart.fields.get("data");
        } else {
            data = formField(new String(body, StandardCharsets.UTF_8), "data");
        }
        String[] pair = data == null ? null : Crypto.pairOf(data);
        if (pair == null) {
            ex.sendResponseHeaders(400, -1);
            return;
        }
        JsonObject reply = api.handle(path, Crypto.open(data, pair), multipart, base);
        byte[] out = Crypto.encrypt(reply.toString(), pair).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private static void sendFile(HttpExchange ex, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", Api.contentType(ex.getRequestURI().getPath()));
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        int from = 0, to = data.length - 1, status = 200;
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        OutputStream out = ex.getResponseBody();
        out.write(data, from, to - from + 1);
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Share Circle server on http://localhost:" + port);
    }
}
