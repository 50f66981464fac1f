/*
 * Tests start it, point the code under test at url(), and read back each request's form body in
 * arrival order with nextForm; closing it stops the server.
 */
package com.GallaVo.WoogiChat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

/** An HTTP server on 127.0.0.1 that keeps each POSTed form and answers every request with reply. */
class LoopbackServer implements AutoCloseable {
    private final BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<>();
    private final HttpServer server;

    LoopbackServer(String reply) throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            // For example, the body a=1&b=x%20y becomes {a: 1, b: x y}; only values are
            // URL-decoded.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
            forms.add(form);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    Map<String, String> nextForm(long millis) throws InterruptedException {
        // Returns null when no form arrives within the wait.
        return forms.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
