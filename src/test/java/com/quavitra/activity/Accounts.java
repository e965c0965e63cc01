/*
 * Builds test accounts on the local server by posting URL-encoded forms and reading JSON answers.
 * userWithSteps chains three posts: it registers a user with a picture, logs in for a token, and
 * saves one moment of steps under that token.
 */
package com.quavitra.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oppo.wearable.server.LocalServer;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** Makes accounts on the account server replacement the way the app's screens do, over HTTP. */
final class Accounts {

    /**
     * form holds name and value in turn; only the values are encoded, and an odd count fails on
     * the missing value. The answer body must be one JSON object, and an error status makes
     * getInputStream throw.
     */
    static JsonObject post(LocalServer server, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // For example, "phone", "a b", "password", "pw" gives phone=a+b&password=pw.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Asking for output turns the default GET into a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Registers a user with a head picture, uploads one day of moments and returns the token. */
    static String userWithSteps(LocalServer server, String name, int steps) throws Exception {
        // The picture is read relative to the working directory and sent as Base64 text.
        String head = Base64.getEncoder().encodeToString(
                Files.readAllBytes(Paths.get("res/drawable/energy_ring_step.png")));
        post(server, "/oppo/api/skin/register", "phone", name, "password", "pw", "nickname", name,
                "image", head, "fileName", name + ".png");
        // The register answer is not read; a login answer without remessage.loginToken ends in an
        // exception.
        String token = post(server, "/oppo/api/skin/login", "phone", name, "password", "pw")
                .getAsJsonObject("remessage").get("loginToken").getAsString();
        JsonObject moment = new JsonObject();
        moment.addProperty("stepNumber", String.valueOf(steps));
        // Values are derived from steps and sent as strings: 2000 steps give calorie 100 (integer
        // division) and rangeLength 2.0.
        moment.addProperty("calorie", String.valueOf(steps / 20));
        moment.addProperty("rangeLength", String.valueOf(steps / 1000.0));
        moment.addProperty("startTime", "2026-01-01 00:00:00");
        JsonArray moments = new JsonArray();
        moments.add(moment);
        // All the moments go as one JSON array text in the testData field.
        post(server, "/api/services/saveMoment", "token", token, "testData", moments.toString());
        return token;
    }
}
