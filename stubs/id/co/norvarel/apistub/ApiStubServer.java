// Stands in for the insurer's API server that APIClient calls (BASE_URL and PHOTO_BASE_URL): an HTTP
// server on this machine that answers from its own store, loaded from seed.json at start.
package id.co.norvarel.apistub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start with {@link #start(int)} (port 0 picks a free one) or from the command line with the port and
 * an optional seed file. What the server sends out or keeps is readable here: the e-mail outbox (OTP
 * codes, new passwords, panic e-mails), feedback, GCM tokens, claim zips and point-claim uploads.
 */
public class ApiStubServer {
    public static final Path DEFAULT_SEED = Path.of("stubs/id/co/norvarel/apistub/seed.json");

    public record Mail(String to, String subject, String body) {}

    public record Upload(Map<String, String> fields, Map<String, byte[]> files) {}

    public final List<Mail> outbox = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** GCM token to member number ("" when sent without a login). */
    public final Map<String, String> gcmTokens = new ConcurrentHashMap<>();
    /** Claim number to the zip uploaded with it. */
    public final Map<String, byte[]> claimZips = new ConcurrentHashMap<>();
    public final List<Upload> pointClaims = new CopyOnWriteArrayList<>();

    private HttpServer http;
    private ApiStubStore store;

    public static ApiStubServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static ApiStubServer start(int port, Path seed) throws IOException {
        ApiStubServer server = new ApiStubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Seed values name files on this server as {base}/files/...
        server.store = new ApiStubStore(server, Files.readString(seed).replace("{base}", server.baseUrl()));
        server.http.createContext("/", server::exchange);
        server.http.start();
        return server;
    }

    /** The value for the medapp.baseUrl system property. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/api";
    }

    /** The value for the medapp.photoBaseUrl system property. */
    public String photoBaseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/photo/";
    }

    public void stop() {
        http.stop(0);
    }

    void mail(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
        System.out.println("[mail] to " + to + ": " + subject + "\n" + body);
    }

    /** One request: query, form and multipart fields together in p, uploaded files in files. */
    static final class Req {
        final String method, path, authorization;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String method, String path, String authorization) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
        }

        String get(String key) {
            return p.getOrDefault(key, "");
        }
    }

    record Resp(int code, String type, byte[] body) {
        static Resp json(int code, JsonElement e) {
            return new Resp(code, "application/json; charset=utf-8", e.toString().getBytes(UTF_8));
        }
    }

    private void exchange(HttpExchange x) throws IOException {
        Resp resp;
        try {
            resp = store.handle(read(x));
        } catch (Exception e) {
            e.printStackTrace();
            resp = ApiStubStore.error(500, String.valueOf(e)).resp;
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + resp.code());
        x.getResponseHeaders().set("Content-Type", resp.type());
        // PanicButtonActivity and AboutActivity take only answers carrying this header as the API's.
        x.getResponseHeaders().set("X-App", "medapp-stub");
        x.sendResponseHeaders(resp.code(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(resp.body());
        }
    }

    private static Req read(HttpExchange x) throws IOException {
        Req r = new Req(x.getRequestMethod(), x.getRequestURI().getPath(), x.getRequestHeaders().getFirst("Authorization"));
        form(x.getRequestURI().getRawQuery(), r.p);
        byte[] body = x.getRequestBody().readAllBytes();
        String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, UTF_8), r.p);
        } else if (type.startsWith("multipart/")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 maps bytes to chars one to one, so file parts keep their bytes.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            byte[] content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
            if (FILE.matcher(part.substring(0, head)).find()) {
                r.files.put(name.group(1), content);
            } else {
                r.p.put(name.group(1), new String(content, UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Path.of(args[1]) : DEFAULT_SEED);
        System.out.println("API stand-in: -Dmedapp.baseUrl=" + server.baseUrl() + " -Dmedapp.photoBaseUrl=" + server.photoBaseUrl());
    }
}
