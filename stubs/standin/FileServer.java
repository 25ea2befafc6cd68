/*
 * Stand-in for the game's file server (the asset host the game downloads its co-op config, plist
 * and sprite from): a JDK HttpServer on 127.0.0.1 serving the files it is given, 404 for others.
 * Point the co-op config URL at it with the system property coop.config.url.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer {

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null)
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }
}
