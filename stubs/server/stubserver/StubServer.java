/*
 * Stand-in for the app's server, which is not on these machines: a small working server on this
 * machine's loopback address.
 *   POST /AH/webapi/myresource/add   takes the JSON array of records that the sync screen sends,
 *                                    keeps the body (one line each, in the file named at start,
 *                                    else printed) and answers 200.
 *   GET  /AssetC/webapi/resource/tlks/<district>,<division>
 *                                    the district, then its taluks, comma-separated.
 *   GET  /AssetC/webapi/resource/clgs/<district>,<taluk>,<division>
 *                                    a JSON array of that taluk's institutes.
 * The look-ups are answered from a data file: division,district,taluk,unid,college_cat,name_address.
 * Run from the project's root: java stubs/server/stubserver/StubServer.java [port] [data file] [received file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StubServer {
    private final HttpServer http;
    private final List<String[]> rows = new ArrayList<>();
    private final Path received;

    public StubServer(int port, Path data, Path received) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("division,")) {
                rows.add(line.split(",", 6));
            }
        }
        this.received = received;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/AH/webapi/myresource/add", this::add);
        http.createContext("/AssetC/webapi/resource/tlks/", this::taluks);
        http.createContext("/AssetC/webapi/resource/clgs/", this::institutes);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void add(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("[") || !body.endsWith("]")) {
            answer(exchange, 400, "a JSON array of records is expected");
            return;
        }
        if (received == null) {
            System.out.println(body);
        } else {
            Files.writeString(received, body + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
        answer(exchange, 200, "added");
    }

    /** The comma-separated fields after the context's path, as the app joins them. */
    private static String[] keys(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(exchange.getHttpContext().getPath().length()).split(",", -1);
    }

    private void taluks(HttpExchange exchange) throws IOException {
        String[] key = keys(exchange);
        Set<String> taluks = new LinkedHashSet<>();
        for (String[] row : rows) {
            if (key.length == 2 && row[1].equals(key[0]) && row[0].equals(key[1])) {
                taluks.add(row[2]);
            }
        }
        taluks.forEach(taluk -> key[0] += "," + taluk);
        answer(exchange, 200, key[0]);
    }

    private void institutes(HttpExchange exchange) throws IOException {
        String[] key = keys(exchange);
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            if (key.length == 3 && row[1].equals(key[0]) && row[2].equals(key[1]) && row[0].equals(key[2])) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"unid\":").append(quote(row[3]))
                        .append(",\"taluk\":").append(quote(row[2]))
                        .append(",\"college_cat\":").append(quote(row[4]))
                        .append(",\"name_address\":").append(quote(row[5])).append('}');
            }
        }
        answer(exchange, 200, json.append(']').toString());
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/stubserver/institutes.csv");
        new StubServer(port, data, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }
}
