/*
 * A test HTTP server bound to a free loopback port. Every request to any path is recorded into a
 * queue and answered with the current reply as JSON. Tests read the recorded requests in order
 * with take and wait for client callbacks with await. close stops it at once.
 */
package com.bellebex.ultimatefram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** HTTP server on 127.0.0.1 (free port) that records each request and answers with {@link #reply}. */
public class LocalServer implements AutoCloseable {
    /**
     * A plain snapshot of one request; the body is decoded as UTF-8.
     */
    public static class Recorded {
        public String method, uri, contentType, body;
    }

    /**
     * volatile because a test may change it while the server thread reads it.
     */
    public volatile String reply = "{\"code\":200,\"data\":\"ok\"}";
    private final BlockingQueue<Recorded> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Recorded r = new Recorded();
            r.method = ex.getRequestMethod();
            r.uri = ex.getRequestURI().toString();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(r);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is a byte count, not a character count, because the reply may contain
            // multi-byte UTF-8.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Recorded take() throws InterruptedException {
        // Waits at most 10 seconds; requests come out in the order they arrived.
        Recorded r = requests.poll(10, TimeUnit.SECONDS);
        if (r == null) throw new AssertionError("no request reached the server");
        return r;
    }

    /** Runs the main looper (where Volley delivers) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling the Robolectric main looper runs posted callbacks, and the short sleep gives
            // the network thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
