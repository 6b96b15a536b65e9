/*
 * Stand-in for the ad platform's verification server, which can't be had here. It listens at the
 * address that the manifest's VERIFY_URL setting gives (loopback) and, like a licence server's
 * stand-in, always refuses: every request is answered with status 0.
 */
package verification;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

public class VerificationServer {

    public static HttpServer start(String address) throws IOException {
        URI uri = URI.create(address);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            byte[] answer = "0".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        return server;
    }
}
