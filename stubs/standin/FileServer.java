/*
 * Stand-in for the game's file server (the asset host the game downloads its co-op config, plist,
 * sprite, daily notice and friends' pictures from): a JDK HttpServer on 127.0.0.1 serving the files
 * it is given, 404 for others. Point the game at it with the system properties coop.config.url and
 * shiva.notifications.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer extends LocalServer<LocalServer.Request> {

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        if (file != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        exchange.close();
    }
}
