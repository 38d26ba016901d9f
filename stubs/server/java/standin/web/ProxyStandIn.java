/*
 * Stand-in for an HTTP proxy that asks for credentials (a company's proxy between the device and the
 * vendor's services): an HTTP server on loopback, port 0, that the device's proxy setting
 * (http.proxyHost / http.proxyPort) points at. A request without the proxy's user and password in
 * "Proxy-Authorization: Basic ..." gets 407 with "Proxy-Authenticate"; one with them is forwarded to
 * the address it names and the answer handed back. It keeps each request's Proxy-Authorization.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProxyStandIn implements Closeable {
    private final String credential;
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public ProxyStandIn(String user, String password) {
        credential = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public ProxyStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The Proxy-Authorization of each request received, in order ("" when it had none). */
    public List<String> authorizations() {
        synchronized (authorizations) {
            return new ArrayList<>(authorizations);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String given = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
        authorizations.add(given == null ? "" : given);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!credential.equals(given)) {
            exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
            exchange.sendResponseHeaders(407, -1);
            exchange.close();
            return;
        }
        // the request line names the whole address of the server asked for
        HttpURLConnection target = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
        target.setRequestMethod(exchange.getRequestMethod());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey();
            if (!name.equalsIgnoreCase("Proxy-Authorization") && !name.equalsIgnoreCase("Proxy-Connection")
                    && !name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
                target.setRequestProperty(name, String.join(",", header.getValue()));
            }
        }
        if (body.length > 0) {
            target.setDoOutput(true);
            try (OutputStream os = target.getOutputStream()) {
                os.write(body);
            }
        }
        int code = target.getResponseCode();
        byte[] answer;
        try (InputStream is = code >= 400 ? target.getErrorStream() : target.getInputStream()) {
            answer = is == null ? new byte[0] : is.readAllBytes();
        }
        String type = target.getContentType();
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }
}
