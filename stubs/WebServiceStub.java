/*
 * Stand-in for the app's web service (service.php), which can't be had here. Plain JDK, no
 * dependency. It serves /ERS_SERVICE/service.php on 127.0.0.1 and prints what it receives:
 *   CASE=UserDetails and CASE=TripDetails: a GET whose parameters are one row; it stores the row
 *     and answers "Success", "Alreday Exists" for a row it already holds, or an error line when
 *     userid or deviceid is missing.
 *   CASE=TripImages: a multipart/form-data POST of one file, stored in its folder; answered 200.
 *   any other CASE: an error line, with status 400.
 * Start: java stubs/WebServiceStub.java <port> [image folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class WebServiceStub {

    private final HttpServer server;
    private final Path images;
    private final Map<String, Set<String>> rows = new HashMap<>();
    private final List<String> received = new ArrayList<>();

    public WebServiceStub(int port, Path images) throws IOException {
        this.images = Files.createDirectories(images);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ERS_SERVICE/service.php", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path folder = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("trip-images");
        WebServiceStub stub = new WebServiceStub(Integer.parseInt(args[0]), folder);
        System.out.println("Web service stand-in at " + stub.url() + ", images in " + folder.toAbsolutePath());
    }

    /** The address of service.php, to which ApplicationVariables' URLs add "?CASE=...". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ERS_SERVICE/service.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows held for a CASE, each as its sorted parameters. */
    public synchronized Set<String> rows(String kase) {
        return new HashSet<>(rows.getOrDefault(kase, new HashSet<>()));
    }

    /** Each request's method and query, in the order received. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String kase = query.remove("CASE");
        synchronized (this) {
            received.add(method + " " + raw);
        }
        System.out.println(method + " CASE=" + kase + " " + query);
        if ("TripImages".equals(kase) && "POST".equals(method)) {
            String stored = storeFile(exchange);
            System.out.println(stored == null ? "  no file in the request" : "  stored " + stored);
            reply(exchange, stored == null ? 400 : 200, stored == null ? "Error: no file" : "Success");
        } else if (("UserDetails".equals(kase) || "TripDetails".equals(kase)) && "GET".equals(method)) {
            reply(exchange, 200, storeRow(kase, query));
        } else {
            reply(exchange, 400, "Error: unknown CASE " + kase);
        }
    }

    private synchronized String storeRow(String kase, Map<String, String> row) {
        if (isEmpty(row.get("userid")) || isEmpty(row.get("deviceid"))) {
            return "Error: userid and deviceid are required";
        }
        return rows.computeIfAbsent(kase, k -> new HashSet<>()).add(row.toString()) ? "Success" : "Alreday Exists";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Stores the first file part of a multipart/form-data body; returns its name, or null. */
    private String storeFile(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so indices in the text are indices in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (name < 0) {
            return null;
        }
        name += "filename=\"".length();
        String fileName = Paths.get(text.substring(name, text.indexOf('"', name))).getFileName().toString();
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0 || fileName.isEmpty()) {
            return null;
        }
        Files.write(images.resolve(fileName), Arrays.copyOfRange(body, start, end));
        return fileName + " (" + (end - start) + " bytes)";
    }

    private static void reply(HttpExchange exchange, int status, String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
