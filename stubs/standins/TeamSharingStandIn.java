package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the team sharing service (shared folders, invitations, Quick Share and its
 * notification stream), which can't be had here. It listens on 127.0.0.1 only and answers every
 * request with 503 and an error body saying that the service is unavailable; it holds no data.
 * The program reaches it through src/main/resources/t3/elderex/api/elderex_api.properties, which
 * points at http://127.0.0.1:47186.
 */
public final class TeamSharingStandIn implements AutoCloseable {

    static final String UNAVAILABLE = "{\"type\":\"SERVICE_UNAVAILABLE\",\"message\":\"The team sharing service is not available.\",\"retryable\":false}";

    private final HttpServer server;

    public TeamSharingStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = UNAVAILABLE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs the stand-in until the process is ended; the port is the first argument (default 47186).
     */
    public static void main(String[] args) throws IOException {
        TeamSharingStandIn standIn = new TeamSharingStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 47186);
        System.out.println("Team sharing stand-in answering 'unavailable' at " + standIn.getUrl());
    }
}
