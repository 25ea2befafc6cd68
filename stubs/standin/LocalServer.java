/*
 * The part the server stand-ins share: a JDK HttpServer on a free port of 127.0.0.1 that hands
 * every request to the stand-in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public abstract class LocalServer {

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

    protected abstract void handle(HttpExchange exchange) throws IOException;
}
