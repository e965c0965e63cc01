/*
 * Stand-in for the app's account server at http://203.0.113.10:9999 (paths under /oppo/, /wear/,
 * /wearable/ and /api/), which can't be had here: registration, login, password reset by a mailed
 * code, nickname and head-picture changes, the app-version query, the daily moment/sleep uploads
 * and the step ranking made from them, and the head pictures under .../images/.../userimg/<file>.
 * It keeps everything in memory and sends no mail: the verification code goes to its log.
 */
package com.oppo.wearable.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountService {

    private static final String[] PREFIXES = {"/oppo/", "/wear/", "/wearable/", "/api/"};
    private static final String IMAGE_FOLDER = "/userimg/";

    /** One account: what registration and later changes stored, and the uploaded days. */
    private static class User {
        String phone;
        String password;
        String nickname;
        String gender;
        String image;
        String code;
        final Map<String, JsonObject> moments = new LinkedHashMap<String, JsonObject>();
        final Map<String, JsonObject> sleeps = new LinkedHashMap<String, JsonObject>();
    }

    /** An app release the server offers. */
    private static class Version {
        final int code;
        final String name;
        final String downloadSrc;

        Version(int code, String name, String downloadSrc) {
            this.code = code;
            this.name = name;
            this.downloadSrc = downloadSrc;
        }
    }

    private final Map<String, User> mUsersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> mUsersByToken = new HashMap<String, User>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    private final List<Version> mVersions = new ArrayList<Version>();
    private final SecureRandom mRandom = new SecureRandom();

    static AccountService register(LocalServer server) {
        AccountService service = new AccountService();
        for (String prefix : PREFIXES) {
            server.handle(prefix, service::serve);
        }
        return service;
    }

    /** Adds a release; queryRenovate offers the newest one. */
    public synchronized void publishVersion(int code, String name, String downloadSrc) {
        mVersions.add(new Version(code, name, downloadSrc));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int image = path.indexOf(IMAGE_FOLDER);
        if (image >= 0) {
            byte[] bytes = image(path.substring(image + IMAGE_FOLDER.length()));
            if (bytes == null) {
                LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                LocalServer.send(exchange, 200, "image/png", bytes);
            }
            return;
        }
        String body = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
        Map<String, String> form = LocalServer.parseForm(body);
        form.putAll(LocalServer.parseForm(exchange.getRequestURI().getRawQuery()));
        JsonObject reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
        if (reply == null) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            LocalServer.send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] image(String fileName) {
        return mImages.get(fileName);
    }

    private synchronized JsonObject answer(String action, Map<String, String> form) {
        switch (action) {
            case "register":
                return register(form);
            case "login":
                return login(form);
            case "nameValidate":
                return nameValidate(form);
            case "updatepwd":
                return updatePassword(form);
            case "update":
                return update(form);
            case "uploadUserImg":
                return uploadUserImg(form);
            case "queryRenovate":
                return queryRenovate(form);
            case "saveMoment":
                return saveDays(form, true);
            case "saveSleep":
                return saveDays(form, false);
            case "momentRanking":
                return momentRanking();
            case "userRanking":
                return userRanking(form);
            default:
                return null;
        }
    }

    private JsonObject register(Map<String, String> form) {
        String phone = value(form, "phone");
        String password = value(form, "password");
        if (phone.isEmpty() || password.isEmpty()) {
            return reply(0, "Phone number and password are needed.");
        }
        if (mUsersByPhone.containsKey(phone)) {
            return reply(0, "This phone number is already registered.");
        }
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.nickname = value(form, "nickname");
        user.gender = value(form, "gender");
        user.image = storeImage(form);
        mUsersByPhone.put(phone, user);
        return reply(1, "Registered. Please log in.");
    }

    private JsonObject login(Map<String, String> form) {
        User user = mUsersByPhone.get(value(form, "phone"));
        if (user == null) {
            return reply(0, "No account with this phone number.");
        }
        if (!user.password.equals(value(form, "password"))) {
            return reply(0, "Wrong password.");
        }
        String token = UUID.randomUUID().toString();
        mUsersByToken.put(token, user);
        JsonObject message = new JsonObject();
        message.addProperty("nickname", user.nickname);
        message.addProperty("loginToken", token);
        message.addProperty("userImg", user.image);
        return reply(1, message);
    }

    private JsonObject nameValidate(Map<String, String> form) {
        User user = mUsersByPhone.get(value(form, "phone"));
        if (user == null) {
            return reply(0, "No account with this phone number.");
        }
        String email = value(form, "email");
        user.code = String.format("%06d", mRandom.nextInt(1000000));
        System.out.println("AccountService: verification code for " + user.phone + " to " + email + ": " + user.code);
        return reply(1, "The verification code was sent to " + email + ".");
    }

    private JsonObject updatePassword(Map<String, String> form) {
        User user = mUsersByPhone.get(value(form, "phone"));
        if (user == null || user.code == null || !user.code.equals(value(form, "verify"))) {
            return reply(0, "Wrong verification code.");
        }
        String password = value(form, "password");
        if (password.isEmpty()) {
            return reply(0, "A new password is needed.");
        }
        user.password = password;
        user.code = null;
        return reply(1, "Password changed. Please log in.");
    }

    private JsonObject update(Map<String, String> form) {
        User user = mUsersByToken.get(value(form, "token"));
        if (user == null) {
            return reply(0, "Not logged in.");
        }
        user.nickname = value(form, "nickname");
        return reply(1, "Name saved.");
    }

    private JsonObject uploadUserImg(Map<String, String> form) {
        User user = mUsersByToken.get(value(form, "token"));
        if (user == null) {
            return reply(0, "Not logged in.");
        }
        String image = storeImage(form);
        if (image.isEmpty()) {
            return reply(0, "No picture received.");
        }
        user.image = image;
        return reply(1, "Head picture saved.");
    }

    private JsonObject queryRenovate(Map<String, String> form) {
        Version newest = null;
        for (Version version : mVersions) {
            if (newest == null || version.code > newest.code) {
                newest = version;
            }
        }
        int installed;
        try {
            installed = Integer.parseInt(value(form, "versionNo"));
        } catch (NumberFormatException e) {
            installed = 0;
        }
        if (newest == null || newest.code <= installed) {
            return reply(0, "This is the newest version.");
        }
        JsonObject reply = reply(1, "A new version is available.");
        reply.addProperty("downloadSrc", newest.downloadSrc);
        reply.addProperty("content", String.valueOf(newest.code));
        reply.addProperty("versionNo", newest.name);
        return reply;
    }

    /** Stores the days of testData (a JSON list of moments or sleeps), one per start time. */
    private JsonObject saveDays(Map<String, String> form, boolean moments) {
        User user = mUsersByToken.get(value(form, "token"));
        if (user == null) {
            return reply(0, "Not logged in.");
        }
        JsonElement data;
        try {
            data = JsonParser.parseString(value(form, "testData"));
        } catch (RuntimeException e) {
            return reply(0, "The data could not be read.");
        }
        if (!data.isJsonArray()) {
            return reply(0, "The data could not be read.");
        }
        Map<String, JsonObject> days = moments ? user.moments : user.sleeps;
        for (JsonElement day : data.getAsJsonArray()) {
            JsonObject record = day.getAsJsonObject();
            days.put(record.has("startTime") ? record.get("startTime").getAsString() : String.valueOf(days.size()), record);
        }
        return reply(1, data.getAsJsonArray().size() + (moments ? " moments saved." : " sleep records saved."));
    }

    private JsonObject momentRanking() {
        List<JsonObject> ranking = new ArrayList<JsonObject>();
        for (User user : mUsersByPhone.values()) {
            if (!user.moments.isEmpty()) {
                ranking.add(figures(user));
            }
        }
        ranking.sort((a, b) -> Long.compare(b.get("stepNumber").getAsLong(), a.get("stepNumber").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject entry : ranking) {
            list.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("reCode", 1);
        reply.add("remessage", list);
        return reply;
    }

    private JsonObject userRanking(Map<String, String> form) {
        User user = mUsersByToken.get(value(form, "token"));
        if (user == null) {
            return reply(0, "Not logged in.");
        }
        return reply(1, figures(user));
    }

    /** A user's name, head and the totals of the moments stored for them. */
    private static JsonObject figures(User user) {
        long steps = 0;
        long calories = 0;
        BigDecimal distance = BigDecimal.ZERO;
        for (JsonObject moment : user.moments.values()) {
            steps += number(moment, "stepNumber").longValue();
            calories += number(moment, "calorie").longValue();
            distance = distance.add(number(moment, "rangeLength"));
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("userName", user.nickname);
        figures.addProperty("userImg", user.image);
        figures.addProperty("stepNumber", String.valueOf(steps));
        figures.addProperty("calorie", String.valueOf(calories));
        figures.addProperty("rangeLength", distance.toPlainString());
        return figures;
    }

    private static BigDecimal number(JsonObject record, String name) {
        try {
            return new BigDecimal(record.get(name).getAsString());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Keeps the Base64 picture of the form under its file name; the name, or "" without a picture. */
    private String storeImage(Map<String, String> form) {
        String image = value(form, "image");
        String fileName = value(form, "fileName");
        if (image.isEmpty() || fileName.isEmpty()) {
            return "";
        }
        mImages.put(fileName, Base64.getMimeDecoder().decode(image));
        return fileName;
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("reCode", code);
        reply.addProperty("remessage", message);
        return reply;
    }

    private static JsonObject reply(int code, JsonObject message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("reCode", code);
        reply.add("remessage", message);
        return reply;
    }
}
