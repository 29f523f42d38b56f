/*
 * Gives tests a throwaway HTTP server on a free loopback port and a wait that polls while draining
 * Robolectric's main looper. serve starts a server that sends every path to one handler, base
 * builds the URL prefix from the port the system chose, reply answers one exchange, and await
 * gives callbacks posted to the main thread a chance to run between checks.
 */
package com.leaf.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server on 127.0.0.1 for the library's tests, and a wait that runs the main looper.
 */
public class TestSupport {

    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick any free port, so runs never clash on a fixed one; backlog 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        // The cached pool adds threads as needed, so a handler still busy with one request does
        // not hold up the next.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) {
        try (OutputStream out = exchange.getResponseBody()) {
            // For HttpExchange, -1 means no body follows, while 0 would mean a chunked body of
            // unknown length; an empty array therefore sends -1.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (IOException clientGone) {
            // the client may close before it reads the whole body
        }
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, so the wait gives up after roughly ten seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The looper is paused under Robolectric, so work posted to the main thread runs only
            // when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }
}
