package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Modrinth's API, on this machine only: GET /v2/project/{slug}/version answers the
 * project's versions, newest first by date_published, keeping those that share a loader and a game
 * version with the loaders=[...] and game_versions=[...] query parameters (when given). The versions
 * come from a JSON file, read at each request: {"slug": [{"version_number": "...", "loaders": [...],
 * "game_versions": [...], "date_published": "..."}]}. An unknown project gets 404.
 * Usage: Modrinth VERSIONS_FILE [PORT]
 */
public final class Modrinth {
    private Modrinth() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Modrinth stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(Path versionsFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", exchange -> {
            try (exchange) {
                answer(exchange, versionsFile);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path versionsFile) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject projects = JsonParser.parseString(Files.readString(versionsFile)).getAsJsonObject();
        // A project is found only by its slug key in the file, unlike the real API, which also
        // accepts the project's id.
        if (path.length != 5 || !path[4].equals("version") || !projects.has(path[3])) {
            send(exchange, 404, "{\"error\":\"not_found\",\"description\":\"the requested project was not found\"}");
            return;
        }
        Map<String, JsonArray> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            // Each parameter must hold a JSON array, so a parameter the real API accepts with
            // another value, such as featured=true, fails here.
            query.put(pair[0], JsonParser.parseString(URLDecoder.decode(pair[1], StandardCharsets.UTF_8)).getAsJsonArray());
        }
        List<JsonObject> versions = new ArrayList<>();
        for (JsonElement version : projects.getAsJsonArray(path[3])) {
            JsonObject object = version.getAsJsonObject();
            if (sharesAny(object, "loaders", query) && sharesAny(object, "game_versions", query)) {
                versions.add(object);
            }
        }
        versions.sort(Comparator.comparing((JsonObject v) -> v.get("date_published").getAsString()).reversed());
        JsonArray body = new JsonArray();
        versions.forEach(body::add);
        send(exchange, 200, body.toString());
    }

    private static boolean sharesAny(JsonObject version, String field, Map<String, JsonArray> query) {
        if (!query.containsKey(field)) {
            return true;
        }
        for (JsonElement wanted : query.get(field)) {
            if (version.getAsJsonArray(field).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
