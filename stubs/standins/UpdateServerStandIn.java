package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's update server, which can't be had here. It listens on 127.0.0.1 and
 * answers {@code /updates.xml} with an install4j update descriptor offering one version, and
 * {@code /changelog.txt} with a one-line change log. The install4j stand-in
 * ({@code com.install4j.api.launcher.Variables}) points the program's updates address at
 * http://127.0.0.1:47187 by default.
 */
public final class UpdateServerStandIn implements AutoCloseable {

    private final HttpServer server;

    public UpdateServerStandIn(int port, String offeredVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String descriptor = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateDescriptor baseUrl=\"\">\n"
                + "  <entry newVersion=\"" + offeredVersion + "\" archive=\"false\" singleBundle=\"false\" fileName=\"update.sh\"/>\n"
                + "</updateDescriptor>\n";
        serve("/updates.xml", "application/xml", descriptor);
        serve("/changelog.txt", "text/plain", "Version " + offeredVersion + ": fixes and improvements.\n");
        server.start();
    }

    private void serve(String path, String type, String text) {
        server.createContext(path, exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The base address; the descriptor is at {@code getUrl() + "/updates.xml"}. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs until the process is ended: arguments PORT (default 47187) and the offered version
     * (default 2099.1.0).
     */
    public static void main(String[] args) throws IOException {
        UpdateServerStandIn standIn = new UpdateServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 47187,
                args.length > 1 ? args[1] : "2099.1.0");
        System.out.println("Update server stand-in at " + standIn.getUrl());
    }
}
