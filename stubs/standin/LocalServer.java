/*
 * The part the server stand-ins share: a JDK HttpServer on a free port of 127.0.0.1 that hands
 * every request to the stand-in, and the requests the stand-in keeps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    protected abstract void handle(HttpExchange exchange) throws IOException;
}
