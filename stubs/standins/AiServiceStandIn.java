package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AI service of the AI helper (OpenAI / Azure AI), which can't be had here. It
 * listens on 127.0.0.1 only and answers every chat request with a completion that holds no
 * choices, so the helper shows no answer. Point the program at it with
 * -Dai.endpoint=http://127.0.0.1:PORT (the port it prints).
 */
public final class AiServiceStandIn implements AutoCloseable {

    /**
     * Every request, whatever its body, gets this completion with an empty choices array; the real
     * service returns the generated choices.
     */
    static final String EMPTY_COMPLETION = "{\"id\":\"stand-in\",\"object\":\"chat.completion\",\"created\":0,"
            + "\"choices\":[],\"usage\":{\"completion_tokens\":0,\"prompt_tokens\":0,\"total_tokens\":0}}";

    private final HttpServer server;

    public AiServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = EMPTY_COMPLETION.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The base URL to set as ai.endpoint.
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
        AiServiceStandIn standIn = new AiServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 47186);
        System.out.println("AI service stand-in answering without choices at " + standIn.getUrl());
    }
}
