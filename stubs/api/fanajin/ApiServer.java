/*
 * Stand-in for the app's PHP API server (.../ApiFanajin/Api.php), which can't be reached here: a small
 * HTTP server on this machine. GET action=readers and GET action=fanajins answer the readers and the
 * offers of api-data.properties beside this file; POST action=insert stores the reading in memory and
 * answers [{"success":"1"}], or [{"success":"0"}] for a reading without code, nom, img1, img2, img3 or
 * reader, which is not stored.
 * Start it from the project's folder: java stubs/api/fanajin/ApiServer.java 8080
 */
package fanajin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    private static final String[] REQUIRED = {"code", "nom", "img1", "img2", "img3", "reader"};

    private final Properties data = new Properties();
    private final List<Map<String, String>> readings = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1 at the port, or at a free one for 0. */
    public ApiServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/api/fanajin/api-data.properties"))) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ApiFanajin/Api.php", this::handle);
        server.start();
    }

    /** The address to store under "api_url" in the app's "settings" preferences. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ApiFanajin/Api.php";
    }

    /** The readings stored so far, each as the form fields it was posted with. */
    public List<Map<String, String>> readings() {
        return readings;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("action", "");
        int status = 200;
        String body;
        if (exchange.getRequestMethod().equals("POST") && action.equals("insert")) {
            Map<String, String> reading = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean complete = true;
            for (String field : REQUIRED) {
                complete &= !reading.getOrDefault(field, "").isEmpty();
            }
            if (complete) {
                readings.add(reading);
            }
            body = "[{\"success\":\"" + (complete ? "1" : "0") + "\"}]";
        } else if (exchange.getRequestMethod().equals("GET") && data.containsKey(action)) {
            body = data.getProperty(action);
        } else {
            status = 404;
            body = "[]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]));
        System.out.println("API stand-in at " + server.url());
    }
}
