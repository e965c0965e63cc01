/*
 * Stand-in for the Baidu client-update server the update SDK asks (stubs/app ClientUpdater, path
 * /clientupdate/): it holds the app versions put into it and answers a check with the newest one
 * when that is newer than the asking app's version code (status "1"), else status "0". The
 * download address points back at this server, which serves a placeholder package there.
 */
package com.oppo.wearable.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ClientUpdateService implements HttpHandler {

    static final String PATH = "/clientupdate/";

    private int mNewestCode = -1;
    private String mNewestChangelog;
    private int mChecks;

    static ClientUpdateService register(LocalServer server) {
        ClientUpdateService service = new ClientUpdateService();
        server.handle(PATH, service);
        return service;
    }

    /** Makes the server hold a version of the app. */
    public synchronized void addVersion(int versionCode, String changelog) {
        if (versionCode > mNewestCode) {
            mNewestCode = versionCode;
            mNewestChangelog = changelog;
        }
    }

    /** How many update checks have been answered. */
    public synchronized int getCheckCount() {
        return mChecks;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(PATH + "apk/")) {
            LocalServer.send(exchange, 200, "application/vnd.android.package-archive",
                    "placeholder package".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
        int asking = Integer.parseInt(query.getOrDefault("versioncode", "0"));
        JsonObject reply = new JsonObject();
        if (mNewestCode > asking) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            reply.addProperty("status", "1");
            reply.addProperty("vercode", String.valueOf(mNewestCode));
            reply.addProperty("changelog", mNewestChangelog);
            reply.addProperty("downurl", "http://" + host + PATH + "apk/" + mNewestCode + ".apk");
        } else {
            reply.addProperty("status", "0");
        }
        mChecks++;
        LocalServer.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
