/*
 * Stand-in for the app's servers: every *.example host the app names (stubs/server/hosts) is
 * mapped to 127.0.0.1 by the hosts file the build writes, and this answers them all, http on
 * port 80 and https on port 443 (key target/standin.p12), routing on the path only. Api holds the
 * routes; State the data, loaded from stubs/server/data.json. Each request is written to the access
 * log target/standin-access.log. It runs inside the JVM that runs the app: tests and the start
 * command call StandInServer.start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String STARTED = "standin.started";
    private static final char[] PASSWORD = "standin".toCharArray();
    /** The access log a web server keeps: scheme, method and the URL with its query, a line each. */
    private static final Path ACCESS_LOG = Paths.get("target/standin-access.log");

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM (Robolectric may load this class in more than one class
     * loader, so the mark is a system property). Later calls do nothing.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            Api api = new Api(State.load(Paths.get("stubs/server/data.json")));
            Files.write(ACCESS_LOG, new byte[0]);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", exchange -> serve(api, exchange));
                server.setExecutor(pool);
            }
            // Started from a daemon thread, so their dispatcher threads are daemons too and the
            // server does not keep the JVM alive once the app's run is over.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED, "true");
        } catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The key the build made; the JVM trusts the same file (javax.net.ssl.trustStore). */
    private static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
            keys.load(in, PASSWORD);
        }
        // The JVM's default TLS provider, not the JDK's by name: a Robolectric run puts Conscrypt
        // first, and the JDK's TLS then fails to start (it takes Conscrypt's EC parameters).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(Api api, HttpExchange exchange) throws IOException {
        String line = (exchange instanceof HttpsExchange ? "https " : "http ") + exchange.getRequestMethod()
                + " " + exchange.getRequestURI() + "\n";
        synchronized (ACCESS_LOG) {
            Files.write(ACCESS_LOG, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        }
        Reply reply;
        try {
            reply = api.handle(request(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json("{\"status\":\"2\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(200, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request: its path, its parameters from the query string and the body, and any files. */
    static final class Request {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final List<Upload> files = new ArrayList<>();

        Request(String path) {
            this.path = path;
        }

        /** The parameter, or "" when it was not sent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    static final class Upload {
        final String name, filename;
        final byte[] bytes;

        Upload(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply("application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return new Reply("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Request request(HttpExchange exchange) throws IOException {
        Request r = new Request(exchange.getRequestURI().getPath());
        form(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts become parameters, parts with a file name become uploads. */
    private static void multipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (name.find()) {
                if (filename.find()) {
                    r.files.add(new Upload(name.group(1), filename.group(1), data));
                } else {
                    r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A small solid-colour PNG, the colour taken from the name so pictures differ. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        int width = 48, height = 36;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflate.write(0);
                    for (int x = 0; x < width; x++) {
                        deflate.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A quarter second of silent MPEG-1 layer III: ten empty 128 kbit/s 44.1 kHz frames. */
    static byte[] mp3() {
        byte[] frames = new byte[417 * 10];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xff;
            frames[i + 1] = (byte) 0xfb;
            frames[i + 2] = (byte) 0x90;
            frames[i + 3] = (byte) 0x64;
        }
        return frames;
    }

    /** An MP4 with only its file-type box and an empty media box. */
    static byte[] mp4() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'i', 's', 'o', '2', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    }

    /** An empty zip archive, for the update package. */
    static byte[] zip() {
        byte[] end = new byte[22];
        end[0] = 'P';
        end[1] = 'K';
        end[2] = 5;
        end[3] = 6;
        return end;
    }
}
