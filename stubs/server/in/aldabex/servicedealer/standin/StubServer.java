/*
 * Stand-in for the dealer-service API server, which cannot be had here. A small HTTP server over the JDK's own
 * com.sun.net.httpserver: it routes each request by its path after /rest/{lang}/ to the handlers that each area's
 * *Routes class registers, keeps its state in memory and reads its data from the JSON files in stubs/data.
 * Images are served outside /rest/, at /media/...: the uploaded ones from the bytes kept in memory, the data's from the
 * files under stubs/data/media, which the data names by their path ("media/..."); url() makes that path a full URL.
 * Replies follow the app's conventions: success is [ {"status":1, ...} ], failure {"message": ...}, every reply
 * has a JSON body, and an unknown token gets 401.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=in.aldabex.servicedealer.standin.StubServer [-Dexec.args=PORT]
 */
package in.aldabex.servicedealer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** A reply: its HTTP status and JSON text. Thrown to end a handler early (401, 404, ...). */
    public static final class Reply extends RuntimeException {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public final class Request {
        public final String method;
        /** The path after /rest/ and the language segment, e.g. "V1/etc-send-otp". */
        public final String path;
        public final String body;
        /** The bearer token, or null. */
        public final String token;
        private final Map<String, String> query;
        private Matcher matcher;

        Request(String method, String path, String body, String token, Map<String, String> query) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.token = token;
            this.query = query;
        }

        public String query(String name) {
            return query.get(name);
        }

        public String group(int index) {
            return matcher.group(index);
        }

        public JSONObject json() throws JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** The signed-in dealer of the bearer token; a 401 reply for an unknown token. */
        public JSONObject customer() {
            JSONObject dealer = token == null ? null : sessions.get(token);
            if (dealer == null) {
                throw fail(401, "The consumer isn't authorized to access %resources.");
            }
            return dealer;
        }

        /** Checks that the request carries the admin token; a 401 reply otherwise. */
        public void admin() {
            if (token == null || !token.equals(adminToken)) {
                throw fail(401, "The consumer isn't authorized to access %resources.");
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Uploaded images by their media path. */
    private final Map<String, byte[]> media = new HashMap<>();
    private final String adminToken = UUID.randomUUID().toString().replace("-", "");
    private HttpServer server;

    public StubServer() {
        ConfigRoutes.register(this);
        LoginRoutes.register(this);
        HomeRoutes.register(this);
        NotificationRoutes.register(this);
        EventRoutes.register(this);
        DashboardRoutes.register(this);
        EnquiryRoutes.register(this);
        SparePartRoutes.register(this);
        JobCardRoutes.register(this);
        PdiRoutes.register(this);
    }

    /** Adds a handler for a method and a path pattern (a regular expression over the path after the language). */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    public String adminToken() {
        return adminToken;
    }

    /** Opens a session for a dealer and returns its new customer token (32 characters, as the app expects). */
    public synchronized String signIn(JSONObject dealer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, dealer);
        return token;
    }

    public synchronized void signOut(String token) {
        sessions.remove(token);
    }

    /** Keeps an uploaded image under its media path ("media/..."), where the server serves it from then on. */
    public synchronized void store(String path, byte[] image) {
        media.put(path, image);
    }

    /** A media path ("media/...") as the full URL the server serves it at; any other text as it is. */
    public String url(String path) {
        return path.startsWith("media/") ? baseUrl() + "/" + path : path;
    }

    /** The dealers of stubs/data/dealers.json. */
    public static JSONArray dealers() {
        try {
            return data("dealers").getJSONArray("dealers");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads stubs/data/NAME.json. */
    public static JSONObject data(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", name + ".json")),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in data " + name + ": " + e.getMessage(), e);
        }
    }

    /** 200 with [ {"status":1, ...fields} ]. */
    public static Reply ok(JSONObject fields) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 1);
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, new JSONArray().put(result).toString());
    }

    /** 200 with the array as it is. */
    public static Reply okArray(JSONArray array) {
        return new Reply(200, array.toString());
    }

    /** A failure: {"message": message} under the given status. */
    public static Reply fail(int status, String message) {
        try {
            return new Reply(status, new JSONObject().put("message", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply raw(int status, String json) {
        return new Reply(status, json);
    }

    /** Starts listening on the loopback address; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL for the app's API setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] image = "GET".equals(exchange.getRequestMethod()) && path.startsWith("media/") ? image(path) : null;
        if (image != null) {
            System.out.println("stand-in: GET " + path);
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "Internal error: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String full = exchange.getRequestURI().getRawPath();
        int rest = full.indexOf("/rest/");
        if (rest < 0) {
            return fail(404, "Request does not match any route.");
        }
        // the language segment between rest/ and V1/ is optional (the logout URL has none)
        String path = full.substring(rest + "/rest/".length());
        if (!path.startsWith("V1/") && path.indexOf('/') > 0) {
            path = path.substring(path.indexOf('/') + 1);
        }
        path = URLDecoder.decode(path, "UTF-8");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String body = read(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        System.out.println("stand-in: " + method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                Request request = new Request(method, path, body, token, query);
                request.matcher = matcher;
                synchronized (this) {
                    return route.handler.handle(request);
                }
            }
        }
        return fail(404, "Request does not match any route.");
    }

    /** An uploaded image, or else an image file under stubs/data/media, by its media path; null for none. */
    private synchronized byte[] image(String path) throws IOException {
        if (media.containsKey(path)) {
            return media.get(path);
        }
        Path file = Paths.get("stubs", "data").resolve(path).normalize();
        return file.startsWith(Paths.get("stubs", "data", "media")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in listening on " + server.baseUrl() + " (admin token " + server.adminToken() + ")");
    }
}
