// Stand-in server on loopback for the servers the app talks to: the app's own server (ads list and
// app status, from the JSON files of its folder), Instagram's media list and Facebook's photo list
// (both made from the image files in its photos folder), and those image files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final File folder;
    private final Map<String, String> answers = new HashMap<>();

    /**
     * Serves the given folder: name.json answers POST /photoblur/api/applications/name, and
     * photos/ holds the images.
     */
    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Points the app's server settings at this server.
     */
    public void pointAppHere() {
        System.setProperty("lorlalia.app_server", address() + "photoblur/api/applications/");
        System.setProperty("lorlalia.instagram_api", address() + "instagram/v1/");
        System.setProperty("lorlalia.graph_api", address() + "graph/");
    }

    /**
     * Replaces what the app server answers for a name (get_app_ads, get_app_status); null goes
     * back to the folder's file.
     */
    public void answer(String name, String body) {
        answers.put(name, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/photoblur/api/applications/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String name = path.substring(path.lastIndexOf('/') + 1);
                String answer = answers.get(name);
                File file = new File(folder, name + ".json");
                if (!parse(body).containsKey("app_id")) {
                    send(exchange, 400, "text/plain", "app_id missing".getBytes());
                } else if (answer != null || file.isFile()) {
                    send(exchange, 200, "application/json", answer != null ? answer.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no such call".getBytes());
                }
            } else if (path.startsWith("/images/")) {
                File image = new File(new File(folder, "photos"), path.substring("/images/".length()));
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no such image".getBytes());
                }
            } else if (!query.containsKey("access_token")) {
                send(exchange, 400, "application/json", "{\"error\":\"access_token missing\"}".getBytes());
            } else if (path.equals("/instagram/v1/users/self/media/recent/")) {
                send(exchange, 200, "application/json", photoList(
                        "{\"images\":{\"low_resolution\":{\"url\":\"%2$s\"},\"standard_resolution\":{\"url\":\"%2$s\"}}}"));
            } else if (path.equals("/graph/me/photos")) {
                send(exchange, 200, "application/json", photoList(
                        "{\"id\":\"%1$s\",\"images\":[{\"source\":\"%2$s\"},{\"source\":\"%2$s\"}]}"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A JSON list of the photos folder's images, each item written by the format from the image's
     * name (%1$s) and address (%2$s).
     */
    private byte[] photoList(String itemFormat) {
        String[] names = new File(folder, "photos").list();
        Arrays.sort(names);
        StringBuilder items = new StringBuilder();
        for (String name : names) {
            items.append(items.length() == 0 ? "" : ",").append(String.format(itemFormat, name, address() + "images/" + name));
        }
        return ("{\"data\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
