package com.norbelix.mobile.lbs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A server on this machine for the tests: answers every request with the given body, keeps the request URIs. */
public final class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String body;
    private volatile int status = 200;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public LoopbackServer answer(int status, String body) {
        this.status = status;
        this.body = body;
        return this;
    }

    /** host:port of the server */
    public String authority() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
