/*
 * Stand-in for the app's servers, which can't be had here: one HTTP server on this machine's loopback
 * that serves the paths of each replacement registered with it. Point the app at it with the system
 * property wearable.server (WearableApplication.SERVER_PROPERTY).
 */
package com.oppo.wearable.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServer {

    private final HttpServer mServer;
    private String mPreviousServer;
    private final FitService mFit = new FitService();

    private AccountService mAccount;
    private ClientUpdateService mClientUpdate;

    private LocalServer(HttpServer server) {
        mServer = server;
    }

    /** Starts the server on a free loopback port with every replacement registered. */
    public static LocalServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalServer local = new LocalServer(server);
        local.mAccount = AccountService.register(local);
        local.handle(FitService.PATH, local.mFit);
        local.mClientUpdate = ClientUpdateService.register(local);
        server.start();
        return local;
    }

    /** Starts the server and points the app's requests at it. */
    public static LocalServer startForApp() throws IOException {
        LocalServer server = start();
        server.mPreviousServer = System.setProperty("wearable.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The client-update server replacement, e.g. to give it a newer app version. */
    public ClientUpdateService clientUpdate() {
        return mClientUpdate;
    }

    /** The account server replacement registered with this server. */
    public AccountService account() {
        return mAccount;
    }

    /** The fit service replacement, e.g. to give it a ROM to offer. */
    public FitService fit() {
        return mFit;
    }

    public void stop() {
        mServer.stop(0);
        if (mPreviousServer == null) {
            System.clearProperty("wearable.server");
        } else {
            System.setProperty("wearable.server", mPreviousServer);
        }
    }

    void handle(String pathPrefix, HttpHandler handler) {
        mServer.createContext(pathPrefix, handler);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's or a form body's fields, decoded. */
    static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
