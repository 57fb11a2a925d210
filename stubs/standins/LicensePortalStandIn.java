package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence portal (licence server and account sign-in service), which can't be
 * had here. It listens on 127.0.0.1 only and refuses every request with 403, so no activation,
 * sign-in or usage token is ever granted. Point the program at it with
 * -D3t.licensePortalUrl=http://127.0.0.1:PORT (the port it prints).
 */
public final class LicensePortalStandIn implements AutoCloseable {

    static final String REFUSAL = "{\"error\":{\"type\":\"REFUSED\",\"message\":\"The license portal stand-in refuses every request.\"}}";

    private final HttpServer server;

    public LicensePortalStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The base URL to set as 3t.licensePortalUrl.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs the stand-in until the process is ended; the port is the first argument (0 = any).
     */
    public static void main(String[] args) throws IOException {
        LicensePortalStandIn standIn = new LicensePortalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 47185);
        System.out.println("License portal stand-in refusing all requests at " + standIn.getUrl());
    }
}
