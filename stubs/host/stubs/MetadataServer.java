/*
 * Stand-in for the DSN metadata server (stubs/, see README): an in-process HTTP server on a free
 * loopback port. POST /metas stores the posted JSON object and answers {"ret":0,"data":<object>};
 * GET /metas/<account_id>?page=P&count=C answers {"ret":0,"data":{"objects":[...]}} with page P
 * (from 1) of C of that account's objects, in the order posted. The JVM's proxy setting
 * (http.proxyHost/http.proxyPort) points the controller's base URL at it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataServer {
    private final HttpServer server;
    private final List<JsonObject> objects = new ArrayList<>();

    public MetadataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/metas", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject object = JsonParser.parseReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            objects.add(object);
            reply.add("data", object);
        } else {
            String path = exchange.getRequestURI().getPath();
            JsonPrimitive account = new JsonPrimitive(path.substring(path.lastIndexOf('/') + 1));
            Map<String, Integer> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] nameValue = pair.split("=");
                query.put(nameValue[0], Integer.parseInt(nameValue[1]));
            }
            List<JsonObject> owned = new ArrayList<>();
            for (JsonObject object : objects) {
                if (account.equals(object.get("account_id"))) {
                    owned.add(object);
                }
            }
            int count = query.get("count");
            int from = (query.get("page") - 1) * count;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < owned.size() && i < from + count; i++) {
                page.add(owned.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("objects", page);
            reply.add("data", data);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
