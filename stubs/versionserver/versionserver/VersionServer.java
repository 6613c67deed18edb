// Stand-in for the app-version server (updates.example), which can't be had here: serves, on
// 127.0.0.1, the versions held in a file of name=version lines.
package versionserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Answers GET /api/check_app_version.php?name=N with a JSON array of
 * {"app_name": N, "current_version": V} for the app named N, or [] for a name the file lacks.
 */
public class VersionServer {

    private final HttpServer server;

    /** Starts serving the versions file on a free port of 127.0.0.1. */
    public VersionServer(String versionsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/check_app_version.php", exchange -> {
            String name = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            Properties versions = new Properties();
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(versionsFile), StandardCharsets.UTF_8)) {
                versions.load(in);
            }
            List<Map<String, String>> reply = new ArrayList<>();
            if (name != null && versions.getProperty(name) != null) {
                Map<String, String> app = new LinkedHashMap<>();
                app.put("app_name", name);
                app.put("current_version", versions.getProperty(name));
                reply.add(app);
            }
            byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
