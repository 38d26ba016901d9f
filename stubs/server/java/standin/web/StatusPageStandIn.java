/*
 * Stand-in for the vendor's service status page (the backend-status XML that SystemStatusTask and
 * SystemCrisisApi ask for): an HTTP server on loopback, port 0, that the app's status-page setting
 * (PortalStatus.STATUS_URL_KEY) points at. GET be-status/{endpoint}/{language}/be-status.xml answers the
 * notice a run publishes as a "systemcrisis" document (an "info" element with its number, kind and
 * severity, and the notice's text), or 404 while there is none. It keeps each request's path.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusPageStandIn implements Closeable {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private volatile String notice;
    private int number;

    public StatusPageStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The notice the status page shows from now on. */
    public synchronized void publish(String text) {
        number++;
        notice = text;
    }

    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String text = notice;
        byte[] body;
        int code;
        if (path.matches("/be-status/[^/]+/[^/]+/be-status\\.xml") && text != null) {
            code = 200;
            body = ("<systemcrisis><info no=\"" + number + "\" kind=\"notice\" severity=\"1\"><text>" + escape(text)
                    + "</text></info></systemcrisis>").getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void close() {
        if (server != null) server.stop(0);
    }
}
