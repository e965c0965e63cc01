/*
 * Stand-in for the fit service of the app's account back end (pcs.baidu.com and tracker.example,
 * /rest/2.0/services/fit/...), which can't be had here. It implements what the app's transports
 * (com.baidu.wearable.net.*Transport) call: sports, sleep events and logs, profile, plan, configure,
 * rom, agent and tracker. It keeps what is sent for one user and answers from what it kept. Errors
 * carry error_code and error_msg. Sports uploads must be signed with the key in the system property
 * wearable.fit.key (the app's JniKey stand-in hands on the same setting).
 */
package com.oppo.wearable.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FitService implements HttpHandler {

    static final String PATH = "/rest/2.0/services/fit/";
    private static final String ROM_FILE_PATH = PATH + "rom/file/";
    /** The system property holding the key sports uploads are signed with. */
    private static final String KEY_PROPERTY = "wearable.fit.key";
    private static final long SLOT_S = 15 * 60;

    static final int ERR_BAD_REQUEST = 400;
    static final int ERR_WRONG_SIGN = 403;
    static final int ERR_NOT_FOUND = 404;

    private final String mKey;
    /** Sport slots by start time (s): steps, calories, distance_m, duration_s. */
    private final TreeMap<Long, JsonObject> mSlots = new TreeMap<Long, JsonObject>();
    /** Sleep events by start time (s): the state code. */
    private final TreeMap<Long, Integer> mSleepEvents = new TreeMap<Long, Integer>();
    /** Sleep logs: end time (s) by start time (s). */
    private final TreeMap<Long, Long> mSleepLogs = new TreeMap<Long, Long>();
    private JsonObject mProfile;
    private JsonObject mPlan;
    private final Map<String, JsonElement> mConfigure = new LinkedHashMap<String, JsonElement>();
    private final Map<String, JsonObject> mAgents = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> mTrackers = new LinkedHashMap<String, JsonObject>();
    private final List<Rom> mRoms = new ArrayList<Rom>();

    private static class Rom {
        String manufacturer, model, hwVersion, swVersion, changeLog, fileName;
        byte[] file;
    }

    /** Uses the configured key; with none configured it makes one up and configures it. */
    FitService() {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString();
            System.setProperty(KEY_PROPERTY, key);
        }
        mKey = key;
    }

    /** Gives the server a ROM to offer devices of that manufacturer, model and hardware version. */
    public synchronized void addRom(String manufacturer, String model, String hwVersion, String swVersion,
                                    String changeLog, byte[] file) {
        Rom rom = new Rom();
        rom.manufacturer = manufacturer;
        rom.model = model;
        rom.hwVersion = hwVersion;
        rom.swVersion = swVersion;
        rom.changeLog = changeLog;
        rom.fileName = manufacturer + "-" + model + "-" + hwVersion + "-" + swVersion + ".bin";
        rom.file = file;
        mRoms.add(rom);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] raw = LocalServer.readBody(exchange);
        if (path.startsWith(ROM_FILE_PATH)) {
            sendRomFile(exchange, path.substring(ROM_FILE_PATH.length()));
            return;
        }
        JsonObject reply;
        try {
            String body = new String(raw, StandardCharsets.UTF_8);
            JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String method = query.get("method");
            synchronized (this) {
                reply = answer(path.substring(PATH.length()), method == null ? "" : method, query, body, json,
                        exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (FitError e) {
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(ERR_BAD_REQUEST, "bad request: " + e);
        }
        int status = reply.has("error_code") ? reply.get("error_code").getAsInt() : 200;
        LocalServer.send(exchange, status, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static class FitError extends RuntimeException {
        final int code;

        FitError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        return reply;
    }

    private JsonObject answer(String service, String method, Map<String, String> query, String body,
                              JsonObject json, String host) {
        switch (service + "/" + method) {
            case "sports/insert": return insertSports(query, body, json);
            case "sports/select": return selectSports(query);
            case "sports/summarize": return summarizeSports(query);
            case "sleep/event/insert": return insertSleepEvents(json);
            case "sleep/event/select": return selectSleepEvents(query);
            case "sleep/log/insert": return insertSleepLogs(json);
            case "sleep/log/select": return selectSleepLogs(query);
            case "profile/update": return updateProfile(json, System.currentTimeMillis());
            case "profile/updatex": return updateProfileX(query, json);
            case "plan/get": return getPlan();
            case "plan/update": return updatePlan(json, System.currentTimeMillis());
            case "plan/updatex": return updatePlanX(query, json);
            case "configure/set": return setConfigure(json);
            case "configure/get": return getConfigure(query);
            case "configure/list": return listConfigure();
            case "rom/update": return findRom(query, host);
            case "agent/register": return registerAgent(json);
            case "agent/unregister": mAgents.clear(); return new JsonObject();
            case "agent/list": return listAgents();
            case "tracker/register": return registerTrackers(json);
            case "tracker/unregister": return unregisterTrackers(json);
            case "tracker/list": return listTrackers();
            default: throw new FitError(ERR_BAD_REQUEST, "unknown method " + method + " of " + service);
        }
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new FitError(ERR_BAD_REQUEST, "missing " + name);
        }
        return value;
    }

    /** Start (inclusive) and end (exclusive) in seconds of the local days from from_date on. */
    private static long[] window(Map<String, String> query, int days) {
        LocalDate from = LocalDate.parse(required(query, "from_date"));
        ZoneId zone = ZoneId.systemDefault();
        long start = from.atStartOfDay(zone).toEpochSecond();
        long end = days > 0 ? from.plusDays(days).atStartOfDay(zone).toEpochSecond() : Long.MAX_VALUE;
        return new long[] {start, end};
    }

    private static String localDate(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    // ---- sports

    private JsonObject insertSports(Map<String, String> query, String body, JsonObject json) {
        required(query, "tracker_id");
        if (!sign(body).equals(query.get("sign"))) {
            throw new FitError(ERR_WRONG_SIGN, "sign is wrong");
        }
        for (JsonElement element : json.getAsJsonArray("sports_records")) {
            JsonObject record = element.getAsJsonObject();
            long start = record.get("start_time_s").getAsLong();
            for (JsonElement slot : record.getAsJsonArray("details_slots")) {
                mSlots.put(start, slot.getAsJsonObject());
                start += SLOT_S;
            }
        }
        return new JsonObject();
    }

    private String sign(String body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(mKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(body.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The slots of the window as records of back-to-back slots. */
    private JsonObject selectSports(Map<String, String> query) {
        long[] window = window(query, Integer.parseInt(required(query, "days")));
        JsonArray records = new JsonArray();
        JsonObject record = null;
        long next = -1;
        for (Map.Entry<Long, JsonObject> slot : mSlots.subMap(window[0], window[1]).entrySet()) {
            if (record == null || slot.getKey() != next) {
                record = new JsonObject();
                record.addProperty("start_time_s", slot.getKey());
                record.addProperty("total_time_s", 0);
                record.add("details_slots", new JsonArray());
                records.add(record);
            }
            record.getAsJsonArray("details_slots").add(slot.getValue());
            record.addProperty("total_time_s", record.get("total_time_s").getAsLong() + SLOT_S);
            next = slot.getKey() + SLOT_S;
        }
        JsonObject reply = new JsonObject();
        reply.add("sports_records", records);
        return reply;
    }

    /** One sum per local day of the window that has slots. */
    private JsonObject summarizeSports(Map<String, String> query) {
        long[] window = window(query, Integer.parseInt(required(query, "days")));
        Map<String, double[]> days = new LinkedHashMap<String, double[]>();
        for (Map.Entry<Long, JsonObject> slot : mSlots.subMap(window[0], window[1]).entrySet()) {
            double[] sum = days.computeIfAbsent(localDate(slot.getKey()), d -> new double[3]);
            sum[0] += slot.getValue().get("steps").getAsDouble();
            sum[1] += slot.getValue().get("calories").getAsDouble();
            sum[2] += slot.getValue().get("distance_m").getAsDouble();
        }
        JsonArray summaries = new JsonArray();
        for (Map.Entry<String, double[]> day : days.entrySet()) {
            JsonObject summary = new JsonObject();
            summary.addProperty("date", day.getKey());
            summary.addProperty("steps", (long) day.getValue()[0]);
            summary.addProperty("calories", day.getValue()[1]);
            summary.addProperty("distance_m", day.getValue()[2]);
            summaries.add(summary);
        }
        JsonObject reply = new JsonObject();
        reply.add("sports_daily_summaries", summaries);
        return reply;
    }

    // ---- sleep

    private JsonObject insertSleepEvents(JsonObject json) {
        for (JsonElement element : json.getAsJsonArray("sleep_event_records")) {
            JsonObject event = element.getAsJsonObject();
            mSleepEvents.put(event.get("start_time_s").getAsLong(), event.get("state").getAsInt());
        }
        return new JsonObject();
    }

    private JsonObject selectSleepEvents(Map<String, String> query) {
        long[] window = window(query, 0);
        JsonArray events = new JsonArray();
        for (Map.Entry<Long, Integer> entry : mSleepEvents.tailMap(window[0]).entrySet()) {
            JsonObject event = new JsonObject();
            event.addProperty("start_time_s", entry.getKey());
            event.addProperty("state", entry.getValue());
            events.add(event);
        }
        JsonObject reply = new JsonObject();
        reply.add("sleep_event_records", events);
        return reply;
    }

    private JsonObject insertSleepLogs(JsonObject json) {
        for (JsonElement element : json.getAsJsonArray("sleep_log_records")) {
            JsonObject log = element.getAsJsonObject();
            mSleepLogs.put(log.get("start_time_s").getAsLong(), log.get("end_time_s").getAsLong());
        }
        return new JsonObject();
    }

    private JsonObject selectSleepLogs(Map<String, String> query) {
        long[] window = window(query, 0);
        JsonArray logs = new JsonArray();
        for (Map.Entry<Long, Long> entry : mSleepLogs.tailMap(window[0]).entrySet()) {
            JsonObject log = new JsonObject();
            log.addProperty("start_time_s", entry.getKey());
            log.addProperty("end_time_s", entry.getValue());
            logs.add(log);
        }
        JsonObject reply = new JsonObject();
        reply.add("sleep_log_records", logs);
        return reply;
    }

    // ---- profile and plan: the copy with the newest _mtime wins

    private JsonObject updateProfile(JsonObject json, long mtime) {
        mProfile = json.deepCopy();
        mProfile.addProperty("_mtime", mtime);
        return new JsonObject();
    }

    private JsonObject updateProfileX(Map<String, String> query, JsonObject json) {
        long mtime = Long.parseLong(required(query, "_mtime"));
        JsonObject reply = new JsonObject();
        boolean latest = mProfile == null || mtime >= mProfile.get("_mtime").getAsLong();
        if (latest) {
            updateProfile(json, mtime);
        } else {
            reply.add("user_profile", mProfile);
        }
        reply.addProperty("is_input_latest", latest);
        return reply;
    }

    private JsonObject getPlan() {
        if (mPlan == null) {
            throw new FitError(ERR_NOT_FOUND, "no plan");
        }
        JsonObject reply = new JsonObject();
        reply.add("plan", mPlan);
        return reply;
    }

    private JsonObject updatePlan(JsonObject json, long mtime) {
        mPlan = json.deepCopy();
        mPlan.addProperty("_mtime", mtime);
        return new JsonObject();
    }

    private JsonObject updatePlanX(Map<String, String> query, JsonObject json) {
        long mtime = Long.parseLong(required(query, "_mtime"));
        JsonObject reply = new JsonObject();
        boolean latest = mPlan == null || mtime >= mPlan.get("_mtime").getAsLong();
        if (latest) {
            updatePlan(json, mtime);
        } else {
            reply.add("plan", mPlan);
        }
        reply.addProperty("is_input_latest", latest);
        return reply;
    }

    // ---- configure

    private JsonObject setConfigure(JsonObject json) {
        mConfigure.put(json.get("key").getAsString(), json.get("value"));
        return new JsonObject();
    }

    private JsonObject getConfigure(Map<String, String> query) {
        String key = required(query, "key");
        if (!mConfigure.containsKey(key)) {
            throw new FitError(ERR_NOT_FOUND, "no value for " + key);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.add("value", mConfigure.get(key));
        return reply;
    }

    private JsonObject listConfigure() {
        JsonArray pairs = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : mConfigure.entrySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("key", entry.getKey());
            pair.add("value", entry.getValue());
            pairs.add(pair);
        }
        JsonObject reply = new JsonObject();
        reply.add("all_kv_pairs", pairs);
        return reply;
    }

    // ---- rom

    /** The newest ROM held for the device the query names. */
    private JsonObject findRom(Map<String, String> query, String host) {
        Rom found = null;
        for (Rom rom : mRoms) {
            if (rom.manufacturer.equals(query.get("manufacturer")) && rom.model.equals(query.get("model_name"))
                    && rom.hwVersion.equals(query.get("hw_version"))
                    && (found == null || compareVersions(rom.swVersion, found.swVersion) > 0)) {
                found = rom;
            }
        }
        if (found == null) {
            throw new FitError(ERR_NOT_FOUND, "no rom for this device");
        }
        JsonObject update = new JsonObject();
        update.addProperty("manufacturer", found.manufacturer);
        update.addProperty("model_name", found.model);
        update.addProperty("sw_version", found.swVersion);
        update.addProperty("hw_version", found.hwVersion);
        update.addProperty("change_log", found.changeLog);
        update.addProperty("rom_url", "http://" + host + ROM_FILE_PATH + found.fileName);
        update.addProperty("rom_file_crc16", crc16(found.file));
        JsonObject reply = new JsonObject();
        reply.add("rom_update", update);
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    /** CRC-16/CCITT (start 0xFFFF), the checksum the bracelet's firmware update checks. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xFFFF;
            crc ^= b & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc;
    }

    private void sendRomFile(HttpExchange exchange, String name) throws IOException {
        byte[] file = null;
        synchronized (this) {
            for (Rom rom : mRoms) {
                if (rom.fileName.equals(name)) {
                    file = rom.file;
                }
            }
        }
        if (file == null) {
            LocalServer.send(exchange, ERR_NOT_FOUND, "text/plain", new byte[0]);
        } else {
            LocalServer.send(exchange, 200, "application/octet-stream", file);
        }
    }

    // ---- agents and trackers

    private JsonObject registerAgent(JsonObject json) {
        JsonObject agent = new JsonObject();
        agent.add("id", json.get("id"));
        agent.add("display_name", json.get("display_name"));
        agent.add("type", json.get("type"));
        mAgents.put(json.get("id").getAsString(), agent);
        return new JsonObject();
    }

    private JsonObject listAgents() {
        JsonArray agents = new JsonArray();
        for (JsonObject agent : mAgents.values()) {
            agents.add(agent);
        }
        JsonObject reply = new JsonObject();
        reply.add("all_agents", agents);
        return reply;
    }

    private JsonObject registerTrackers(JsonObject json) {
        for (JsonElement element : json.getAsJsonArray("tracker_list")) {
            JsonObject tracker = element.getAsJsonObject();
            mTrackers.put(tracker.get("id").getAsString(), tracker);
        }
        return new JsonObject();
    }

    private JsonObject unregisterTrackers(JsonObject json) {
        for (JsonElement id : json.getAsJsonArray("tracker_id_list")) {
            mTrackers.remove(id.getAsString());
        }
        return new JsonObject();
    }

    private JsonObject listTrackers() {
        JsonArray trackers = new JsonArray();
        for (JsonObject tracker : mTrackers.values()) {
            trackers.add(tracker);
        }
        JsonObject reply = new JsonObject();
        reply.add("all_trackers", trackers);
        return reply;
    }
}
