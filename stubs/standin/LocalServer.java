/*
 * The part the server stand-ins share: a JDK HttpServer on a free port of 127.0.0.1 that hands
 * every request to the stand-in, and the requests the stand-in keeps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalServer<R extends LocalServer.Request> {

    /** A request a stand-in keeps: its path, and what the stand-in adds. */
    public static class Request {
        public final String path;

        protected Request(String path) {
            this.path = path;
        }
    }

    public final List<R> requests = Collections.synchronizedList(new ArrayList<R>());

    private HttpServer http;
    /** The server's URL once started */
    protected String url;

    /** Starts on a free port of 127.0.0.1 and gives the server's URL. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests sent to the path, oldest first. */
    public List<R> requestsTo(String path) {
        List<R> found = new ArrayList<>();
        synchronized (requests) {
            for (R request : requests)
                if (request.path.equals(path))
                    found.add(request);
        }
        return found;
    }

    /** The values of a URL-encoded query or form, by name; a name without '=' has the value "". */
    protected static Map<String, String> query(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return values;
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;
}
