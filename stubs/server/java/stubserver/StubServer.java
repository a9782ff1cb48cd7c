// Plain replacement of the workshop backend and the outside services (licence, vendor, client API, workshop APIs, exchange rates) for tests and runs; not the real servers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on 127.0.0.1 for every service the app talks to. URL layout under the base URL:
 * "api/v1/" backend, "manager/" licence, "vendor/" vendor, "client/api/v1/" client API,
 * "res/N/api/v1/" workshop N's own API, "openexchange/" exchange rates.
 * Data lives in memory as JSON collections, seeded from /stub-data.json on the class path. Each is
 * a copy-on-write list, so a test may walk one while a call changes it.
 */
public class StubServer {

    public static final String BACKEND = "api/v1/";
    public static final String LICENCE = "manager/";
    public static final String VENDOR = "vendor/";
    public static final String CLIENT = "client/api/v1/";
    public static final String RES = "res/";
    public static final String OPEN_EXCHANGE = "openexchange/";

    /** Placeholder in stub-data.json replaced by the base URL when the data is loaded. */
    static final String BASE_PLACEHOLDER = "${base}";

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern RES_PATH = Pattern.compile("res/(\\d+)/(.*)");

    public interface Handler {
        JsonElement handle(Request request);
    }

    /** Thrown by a handler to answer a non-2xx status with {"error": message}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One call: its query and form parameters, its JSON body (or null), and the workshop number for res/N/. */
    public static class Request {
        final Map<String, String> params = new HashMap<>();
        JsonElement body;
        int resId;

        public String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int integer(String name) {
            String value = str(name).trim();
            if (value.equals("true")) return 1;
            if (value.equals("false")) return 0;
            try {
                return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Fail(400, "not a number: " + name);
            }
        }

        public JsonObject bodyObject() {
            if (body == null || !body.isJsonObject()) throw new Fail(400, "JSON object body expected");
            return body.getAsJsonObject();
        }
    }

    final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).disableHtmlEscaping().create();
    private final Map<String, List<JsonObject>> data = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Files the app uploaded (signatures and the like) by path, served like data/files/. */
    public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer http;
    /** Calls being answered now: tests wait for none before the next begins. */
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private final ExecutorService executor;
    private final String baseUrl;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        loadSeed();
        Licence.register(this);
        Backend.register(this);
        Vendor.register(this);
        ClientApi.register(this);
        Settings.register(this);
        Products.register(this);
        Clients.register(this);
        Orders.register(this);
        Proformas.register(this);
        Pdf.register(this);
        Reviews.register(this);
        Schedule.register(this);
        Reports.register(this);
        Bodywork.register(this);
        Billing.register(this);
        http.createContext("/", exchange -> {
            inFlight.incrementAndGet();
            try {
                dispatch(exchange);
            } finally {
                inFlight.decrementAndGet();
            }
        });
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
    }

    /** Starts on the given port (0 = any free port) on 127.0.0.1. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int inFlight() {
        return inFlight.get();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The live rows of one collection (created empty when unknown). Tests read what a call stored,
     * and may add or change rows before a call; the server sees the same objects.
     */
    public synchronized List<JsonObject> rows(String collection) {
        return data.computeIfAbsent(collection, k -> new CopyOnWriteArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println(server.getBaseUrl());
        System.out.flush();
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- routes and data helpers

    void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    /** The first row whose field equals the value (compared as text), or null. */
    JsonObject find(String collection, String field, Object value) {
        for (JsonObject row : rows(collection)) {
            if (row.has(field) && !row.get(field).isJsonNull()
                    && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> filter(String collection, Predicate<JsonObject> predicate) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows(collection)) {
            if (predicate.test(row)) result.add(row);
        }
        return result;
    }

    /** Stores the row with the next free id (unless it has one) and returns the id. */
    int insert(String collection, JsonObject row) {
        if (!row.has("id") || row.get("id").getAsInt() == 0) {
            int max = 0;
            for (JsonObject other : rows(collection)) {
                if (other.has("id")) max = Math.max(max, other.get("id").getAsInt());
            }
            row.addProperty("id", max + 1);
        }
        rows(collection).add(row);
        return row.get("id").getAsInt();
    }

    /** {"result":[...],"total_items":N} for the 0-based page; items_per_page 0 gives everything. */
    static JsonObject page(List<JsonObject> rows, int page, int itemsPerPage) {
        JsonArray result = new JsonArray();
        int from = itemsPerPage > 0 ? page * itemsPerPage : 0;
        int to = itemsPerPage > 0 ? Math.min(rows.size(), from + itemsPerPage) : rows.size();
        for (int i = Math.max(0, from); i < to; i++) {
            result.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.addProperty("total_items", rows.size());
        return answer;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    static JsonPrimitive number(int value) {
        return new JsonPrimitive(value);
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    static int integer(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }

    /** What a net price is multiplied by to get the price with its taxes (compounded). */
    static double factor(JsonArray taxes) {
        double factor = 1;
        if (taxes != null)
            for (JsonElement tax : taxes) factor *= 1 + tax.getAsJsonObject().get("percent").getAsDouble() / 100;
        return factor;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private void loadSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("stub-data.json is not on the class path");
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, baseUrl);
            JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                List<JsonObject> list = new CopyOnWriteArrayList<>();
                entry.getValue().getAsJsonArray().forEach(e -> list.add(e.getAsJsonObject()));
                data.put(entry.getKey(), list);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            // Uploaded files (workshop logos and the like) are served from data/files/.
            InputStream file = exchange.getRequestMethod().equals("GET") && !path.contains("..")
                    ? StubServer.class.getResourceAsStream("/files/" + path) : null;
            if (file == null && uploads.containsKey(path)) file = new java.io.ByteArrayInputStream(uploads.get(path));
            if (file != null) {
                byte[] bytes = readAll(file);
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
            Request request = new Request();
            Matcher res = RES_PATH.matcher(path);
            if (res.matches()) {
                request.resId = Integer.parseInt(res.group(1));
                path = RES + res.group(2);
            }
            Handler handler = routes.get(exchange.getRequestMethod() + " " + path);
            if (handler == null) {
                boolean otherMethod = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
                throw new Fail(otherMethod ? 405 : 404, (otherMethod ? "method not allowed: " : "not found: ") + path);
            }
            readParams(exchange.getRequestURI().getRawQuery(), request.params);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                readParams(body, request.params);
            } else if (!body.trim().isEmpty()) {
                request.body = JsonParser.parseString(body);
            }
            JsonElement result;
            synchronized (this) {
                result = handler.handle(request);
            }
            answer = gson.toJson(result);
        } catch (Fail fail) {
            status = fail.status;
            answer = error(fail.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return gson.toJson(error);
    }

    private static void readParams(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.merge(name, value, (first, next) -> first + "\n" + next); // a repeated name keeps every value, one a line
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
