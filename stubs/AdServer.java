// Stands in for the ad/option server that the payment screens ask (AdFetchTask, through
// NetUtil.httpGet): the address is the first line of /ad, http://127.0.0.1:8765/ad. It answers
// every GET with TEXT, the ad text ('&' breaks a line). Started by the test of the fetch, or by
// hand: java -cp target/classes AdServer
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdServer {
    public static final int PORT = 8765;
    public static final String TEXT = "Trò chơi mới & Tải về ngay";

    /** Listens on 127.0.0.1:PORT in the background; stop(0) on the result ends it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = TEXT.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("ad server on http://127.0.0.1:" + PORT + "/");
    }
}
