// Stand-in for the affirmation server (its PHP scripts under /actions/ cannot be had): a small
// HTTP server on 127.0.0.1 that keeps approved affirmations, affirmations under review,
// popularity and received logs in memory and answers the app's form-encoded POSTs with the JSON
// replies that the app's listeners read. Seed rows: /standin/affirmations.json on the class path.
// Run it by itself with main (port argument, 8080 by default) or from tests with start(port).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class AffirmationServer {

    /** Language codes of the app's language ids 1 to 8 (its languagesCodes order). */
    private static final String[] LANGUAGE_CODES = {"en", "fr", "cs", "ru", "de", "pl", "es", "in"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final List<Row> approved = new ArrayList<>();
    private final List<Row> pending = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private int batchSize = 10;
    private boolean sizeHeader = true;
    private int forcedStatus = -1;
    private String forcedBody;

    /** One affirmation as the server stores it. */
    public static final class Row {
        public long id;
        public int category;
        public int language;
        public String content;
        public String author;
        public int popularity;
    }

    /** One request as it arrived: the script's name (e.g. "getUpdate"), its form and its Cookie. */
    public static final class Request {
        public final String script;
        public final Map<String, String> params;
        public final String cookie;

        Request(String script, Map<String, String> params, String cookie) {
            this.script = script;
            this.params = params;
            this.cookie = cookie;
        }
    }

    private AffirmationServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/actions/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static AffirmationServer start(int port) throws IOException {
        return new AffirmationServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AffirmationServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Affirmation server stand-in on " + server.baseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---- state for tests and the start ---------------------------------------------------------

    /** Adds an approved row with the next free id and returns that id. */
    public synchronized long addApproved(int category, int language, String content, String author) {
        Row row = new Row();
        row.id = approved.stream().mapToLong(r -> r.id).max().orElse(0) + 1;
        row.category = category;
        row.language = language;
        row.content = content;
        row.author = author;
        approved.add(row);
        return row.id;
    }

    public synchronized List<Row> pending() {
        return new ArrayList<>(pending);
    }

    public synchronized int pendingCount() {
        return pending.size();
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized int popularity(long id) {
        Row row = findApproved(id);
        if (row == null) {
            throw new IllegalArgumentException("no approved row " + id);
        }
        return row.popularity;
    }

    /** Rows per getUpdate reply; more rows left make the reply say continue "1". */
    public synchronized void setBatchSize(int size) {
        batchSize = size;
    }

    /** Whether replies carry X-Size (the body's length in bytes). */
    public synchronized void setSizeHeader(boolean send) {
        sizeHeader = send;
    }

    /** Every reply from now on is this status and raw body, until replyNormally(). */
    public synchronized void replyWith(int status, String body) {
        forcedStatus = status;
        forcedBody = body;
    }

    public synchronized void replyNormally() {
        forcedStatus = -1;
        forcedBody = null;
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String script = path.substring("/actions/".length());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            int status;
            String body;
            boolean withSize;
            synchronized (this) {
                withSize = sizeHeader;
                requests.add(new Request(script.replaceFirst("\\.php$", ""), params, cookie));
                if (forcedStatus >= 0) {
                    status = forcedStatus;
                    body = forcedBody;
                } else {
                    status = 200;
                    body = answer(script, params, cookie, exchange);
                    if (body == null) {
                        status = 404;
                        body = "Not found: " + path;
                    }
                }
            }
            send(exchange, status, body, withSize);
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e), false);
        }
    }

    private void send(HttpExchange exchange, int status, String body, boolean withSize) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (withSize) {
            exchange.getResponseHeaders().set("X-Size", String.valueOf(bytes.length));
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply text of a script, or null when there is no such script. */
    private String answer(String script, Map<String, String> params, String cookie, HttpExchange exchange) {
        switch (script) {
            case "getUpdate.php":
                return getUpdate(params);
            case "addAffirmation.php":
                return addAffirmation(params);
            case "setPopularity.php":
                exchange.getResponseHeaders().set("Cookie", session(cookie));
                return setPopularity(params);
            case "getCountOf.php":
                return "2".equals(params.get("type"))
                        ? ok(String.valueOf(pending.size())) : fault("Unknown type");
            case "getDetailOf.php":
                return getDetail(params);
            case "getFavourite.php":
                return getFavourite(params);
            case "sendLogs.php":
                String log = params.get("log");
                if (log == null || log.isEmpty()) {
                    return fault("No log");
                }
                logs.add(log);
                return ok(new LinkedHashMap<>());
            default:
                return null;
        }
    }

    private String getUpdate(Map<String, String> params) {
        Long after = parseLong(params.get("id"));
        if (after == null) {
            return fault("Bad id");
        }
        List<Row> newer = new ArrayList<>();
        for (Row row : approved) {
            if (row.id > after) {
                newer.add(row);
            }
        }
        newer.sort(Comparator.comparingLong(r -> r.id));
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < newer.size() && i < batchSize; i++) {
            Row row = newer.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("0", row.id);
            item.put("1", row.category);
            item.put("2", row.language);
            item.put("3", row.content);
            item.put("4", row.author);
            data.put(String.valueOf(i), item);
        }
        Map<String, Object> header = header("OK", "");
        header.put("continue", newer.size() > batchSize ? "1" : "0");
        return reply(header, data);
    }

    private String addAffirmation(Map<String, String> params) {
        Long category = parseLong(params.get("IDCategory"));
        Long language = parseLong(params.get("langID"));
        String content = params.get("content");
        if (category == null || category < 1 || category > 2) {
            return fault("Unknown category");
        }
        if (language == null || language < 1 || language > LANGUAGE_CODES.length) {
            return fault("Unknown language");
        }
        if (content == null || content.trim().isEmpty()) {
            return fault("Empty affirmation");
        }
        Row row = new Row();
        row.category = category.intValue();
        row.language = language.intValue();
        row.content = content.trim();
        String author = params.get("author");
        row.author = author == null || author.trim().isEmpty() ? "null" : author.trim();
        pending.add(row);
        return ok(new LinkedHashMap<>());
    }

    private String setPopularity(Map<String, String> params) {
        Long id = parseLong(params.get("id"));
        Long add = parseLong(params.get("popularity"));
        Row row = id == null ? null : findApproved(id);
        if (row == null || add == null) {
            return fault("Unknown affirmation");
        }
        row.popularity += add.intValue();
        return ok(new LinkedHashMap<>());
    }

    private String getDetail(Map<String, String> params) {
        String type = params.get("type");
        Map<Integer, Integer> counts = new TreeMap<>();
        boolean byCategory = "1".equals(type);
        if (!byCategory && !"2".equals(type)) {
            return fault("Unknown type");
        }
        for (Row row : approved) {
            counts.merge(byCategory ? row.category : row.language, 1, Integer::sum);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            if (byCategory) {
                item.put("0", String.valueOf(count.getKey()));
                item.put("2", String.valueOf(count.getValue()));
            } else {
                int code = count.getKey();
                item.put("0", code >= 1 && code <= LANGUAGE_CODES.length ? LANGUAGE_CODES[code - 1] : String.valueOf(code));
                item.put("1", String.valueOf(count.getValue()));
            }
            data.put(String.valueOf(data.size()), item);
        }
        return ok(data);
    }

    /** The offset-th (from 1) most popular approved row of the language; ties by id. */
    private String getFavourite(Map<String, String> params) {
        Long language = parseLong(params.get("langID"));
        Long offset = parseLong(params.get("offset"));
        if (language == null || offset == null) {
            return fault("Bad request");
        }
        List<Row> rows = new ArrayList<>();
        for (Row row : approved) {
            if (row.language == language) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((Row r) -> -r.popularity).thenComparingLong(r -> r.id));
        Map<String, Object> data = new LinkedHashMap<>();
        if (offset >= 1 && offset <= rows.size()) {
            Row row = rows.get((int) (offset - 1));
            data.put("0", String.valueOf(row.category));
            data.put("1", row.content);
        }
        return ok(data);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private Row findApproved(long id) {
        for (Row row : approved) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /** The session id that a "PHPSESSID=<id>" cookie names when known, else a new one. */
    private String session(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("PHPSESSID") && sessions.contains(pair[1])) {
                    return pair[1];
                }
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.add(id);
        return id;
    }

    private Map<String, Object> header(String result, String message) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("result", result);
        header.put("message", message);
        return header;
    }

    private String ok(Object data) {
        return reply(header("OK", ""), data);
    }

    private String fault(String message) {
        return reply(header("FAULT", message), new LinkedHashMap<>());
    }

    private String reply(Map<String, Object> header, Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("header", header);
        root.put("data", data);
        return gson.toJson(root);
    }

    private static Long parseLong(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private void loadSeed() throws IOException {
        InputStream in = AffirmationServer.class.getResourceAsStream("/standin/affirmations.json");
        if (in == null) {
            throw new IOException("/standin/affirmations.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            List<Row> rows = gson.fromJson(reader, new TypeToken<List<Row>>() { }.getType());
            approved.addAll(rows);
        }
    }
}
