package com.drarevan.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a plain HTTP server on 127.0.0.1 that records every request and answers by path
 * (404 for paths it was not given), and a bounded wait that runs the main looper.
 */
public class TestHttp {

    /**
     * Snapshot of one incoming request: headers is the exchange's header object, and body holds
     * every byte read before the reply is sent.
     */
    public static class Request {
        public String method, path, query;
        public Headers headers;
        public byte[] body;

        public String bodyText() {
            // ISO-8859-1 maps each byte to exactly one char, so an index into this text equals the
            // index into body; tests use this to cut binary multipart parts out of body.
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Written on the server's handler threads and read by the test thread, hence the copy-on-write
     * list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
    private final HttpServer server;

    public TestHttp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getQuery();
            request.headers = exchange.getRequestHeaders();
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);

            // The lookup key is the path alone, so the query string never changes which reply is
            // chosen.
            Object[] reply = replies.getOrDefault(request.path, new Object[] {404, "text/plain", new byte[0]});
            byte[] body = (byte[]) reply[2];
            exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public TestHttp reply(String path, int status, String contentType, byte[] body) {
        replies.put(path, new Object[] {status, contentType, body});
        return this;
    }

    public TestHttp reply(String path, String json) {
        return reply(path, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Request last() {
        // Throws IndexOutOfBoundsException when no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline. The condition is checked after each idle pass, so a condition that
        // already holds returns without sleeping, and a timeout ends in an AssertionError from
        // fail.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs tasks posted to the main thread, such as callbacks posted by background work,
            // which Robolectric otherwise leaves queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
