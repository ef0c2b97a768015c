// Part of the stand-in servers: the routes of the watch server under /watch_1/ and the family-love routes of the main API.
// The watch server answers plain JSON with HTTP codes (401 for headers that are not the watch's
// x-watch-account-id / x-watch-token, 404 for nothing there, 400 for a refused change, 503 while
// the watch is switched off) and keeps per watch what the app sends.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class LoveRoutes {

    private static final String WATCH = "/watch_1/logon/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] BABY = {"id", "watchDeviceId", "nickname", "phoneNumber", "shortNumber", "battery",
            "batteryUpdateTime", "admin", "avatar"};

    private LoveRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-love.json");

        // the watch server
        server.route(WATCH + "baby/*", r -> {
            JsonObject watch = watch(store, r, "id", segment(r, 2));
            return watch == null ? "" : baby(watch);
        });
        server.route(WATCH + "watchLocation/*", r -> {
            JsonObject watch = watch(store, r, "watchDeviceId", segment(r, 2));
            if (watch == null) {
                return "";
            }
            List<JsonObject> fixes = store.where("watchLocations", "watchDeviceId", segment(r, 2));
            fixes.sort(Comparator.comparing(f -> f.get("time").getAsString()));
            if ("last".equals(segment(r, 3))) {
                return fixes.isEmpty() ? missing(r) : fixes.get(fixes.size() - 1);
            }
            // the track: fixes in [startTime, endTime], at most one per intervalInMinute
            String start = r.get("startTime");
            String end = r.get("endTime");
            long interval = r.get("intervalInMinute") == null ? 0 : Long.parseLong(r.get("intervalInMinute"));
            JsonArray track = new JsonArray();
            LocalDateTime kept = null;
            for (JsonObject fix : fixes) {
                String time = fix.get("time").getAsString();
                LocalDateTime at = LocalDateTime.parse(time, TIME);
                if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0
                        && (kept == null || !at.isBefore(kept.plusMinutes(interval)))) {
                    track.add(fix);
                    kept = at;
                }
            }
            return track;
        });
        server.route(WATCH + "fence/*", r -> {
            String code = segment(r, 2);
            if (watch(store, r, "watchDeviceId", code) == null) {
                return "";
            }
            JsonObject fence = store.first("fences", "watchDeviceId", code);
            if ("POST".equals(r.method)) {
                JsonObject sent = json(r);
                if (fence == null) {
                    fence = store.insert("fences", "id", new JsonObject());
                    fence.addProperty("watchDeviceId", code);
                }
                for (String field : new String[]{"latitude", "longitude", "radius"}) {
                    fence.add(field, sent.get(field));
                }
            } else if ("DELETE".equals(r.method) && fence != null) {
                store.table("fences").remove(fence);
                return "";
            }
            return fence == null ? missing(r) : fence;
        });
        server.route(WATCH + "watchContact", r -> {
            if ("POST".equals(r.method)) {
                JsonObject sent = json(r);
                String code = sent.get("watchDeviceId").getAsString();
                if (watch(store, r, "watchDeviceId", code) == null) {
                    return "";
                }
                if (sosTaken(store, code, sent.get("sosType").getAsString(), null)) {
                    r.code = 400;
                    return "";
                }
                return store.insert("watchContacts", "id", sent);
            }
            String code = r.get("watchDeviceId");
            return watch(store, r, "watchDeviceId", code) == null ? "" : store.where("watchContacts", "watchDeviceId", code);
        });
        server.route(WATCH + "watchContact/*", r -> {
            JsonObject contact = store.first("watchContacts", "id", segment(r, 2));
            if (contact == null) {
                return missing(r);
            }
            String code = contact.get("watchDeviceId").getAsString();
            if (watch(store, r, "watchDeviceId", code) == null) {
                return "";
            }
            if ("DELETE".equals(r.method)) {
                store.table("watchContacts").remove(contact);
                return "";
            }
            JsonObject sent = json(r);
            if (sosTaken(store, code, sent.get("sosType").getAsString(), contact)) {
                r.code = 400;
                return "";
            }
            for (String field : new String[]{"name", "phoneNumber", "shortNumber", "sosType"}) {
                contact.add(field, sent.get(field));
            }
            return contact;
        });
        server.route(WATCH + "audio", r -> {
            String code = r.get("watchDeviceId");
            if (watch(store, r, "watchDeviceId", code) == null) {
                return "";
            }
            if (r.files.isEmpty() || r.files.values().iterator().next().length == 0) {
                r.code = 400;
                return "";
            }
            Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
            JsonObject audio = new JsonObject();
            audio.addProperty("watchDeviceId", code);
            audio.addProperty("senderType", "APP");
            audio.addProperty("filename", server.keep(file.getKey() + ".amr", file.getValue()));
            audio.addProperty("createTime", Store.now());
            return store.insert("audios", "id", audio);
        });
        server.route(WATCH + "audio/*", r -> {
            String code = segment(r, 2);
            if (watch(store, r, "watchDeviceId", code) == null) {
                return "";
            }
            // page 0 holds the newest messages; each page lists its messages oldest first
            List<JsonObject> audios = store.where("audios", "watchDeviceId", code);
            audios.sort(Comparator.comparing((JsonObject a) -> a.get("createTime").getAsString()).reversed());
            int page = Integer.parseInt(r.get("page"));
            int size = Integer.parseInt(r.get("size"));
            JsonArray content = new JsonArray();
            for (int i = Math.min(audios.size(), (page + 1) * size) - 1; i >= page * size; i--) {
                JsonObject audio = audios.get(i).deepCopy();
                audio.addProperty("filename", "http://" + r.headers.get("host") + "/aplus" + audio.get("filename").getAsString());
                content.add(audio);
            }
            JsonObject reply = new JsonObject();
            reply.add("content", content);
            reply.addProperty("lastPage", (page + 1) * size >= audios.size());
            return reply;
        });
        server.route(WATCH + "watch/*", r -> {
            JsonObject watch = watch(store, r, "watchDeviceId", segment(r, 2));
            if (watch == null) {
                return "";
            }
            String action = segment(r, 3);
            if ("avatar".equals(action)) {
                JsonObject avatar = new JsonObject();
                avatar.add("avatar", watch.get("avatar"));
                return avatar;
            }
            if ("setting".equals(action) && "GET".equals(r.method)) {
                return setting(watch);
            }
            // every command and change goes to the watch, which must be on
            if (!watch.get("online").getAsBoolean()) {
                r.code = 503;
                return "";
            }
            JsonArray commands = watch.has("commands") ? watch.getAsJsonArray("commands") : new JsonArray();
            watch.add("commands", commands);
            if ("setting".equals(action)) {
                JsonObject setting = watch.getAsJsonObject("setting");
                String key = segment(r, 4);
                for (String field : new ArrayList<>(setting.keySet())) {
                    if (field.equalsIgnoreCase(key)) {
                        setting.add(field, json(r).get("value"));
                        commands.add("setting " + field);
                        return setting(watch);
                    }
                }
                r.code = 400;
                return "";
            }
            if ("phoneNumber".equals(action)) {
                watch.add("phoneNumber", json(r).get("phoneNumber"));
                return baby(watch);
            }
            if ("find".equals(action) || "poweroff".equals(action)) {
                commands.add(action);
                watch.addProperty("online", !"poweroff".equals(action));
                return "";
            }
            return missing(r);
        });
        server.route(WATCH + "sport/*", r -> {
            String code = segment(r, 2);
            if (watch(store, r, "watchDeviceId", code) == null) {
                return "";
            }
            for (JsonObject sport : store.where("sports", "watchDeviceId", code)) {
                if (sport.get("date").getAsString().equals(r.get("date"))) {
                    return sport;
                }
            }
            JsonObject none = new JsonObject();
            none.addProperty("date", r.get("date"));
            for (String field : new String[]{"calories", "distance", "steps", "rolls"}) {
                none.addProperty(field, 0);
            }
            return none;
        });

        // the main API: the member's bracelets and their alarms
        server.api("/member/wriststrap/list", r -> StubServer.ok(store.where("wristStraps", "memberId", r.get("memberId"))));
        server.api("/member/wriststrap/cut", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            JsonObject strap = store.first("wristStraps", "wriststrapId", r.get("wriststrapId"));
            if (member == null || strap == null || !strap.get("memberId").getAsString().equals(r.get("memberId"))) {
                return StubServer.fail("手环不存在");
            }
            // the member's next login gives this bracelet's watch
            for (String field : new String[]{"accountId", "token", "deviceId", "deviceCode"}) {
                member.add(field, strap.get(field));
            }
            member.add("watchId", strap.get("deviceCode"));
            return StubServer.ok(null);
        });
        server.api("/member/wriststrapAlarm/list", r -> {
            int type = Integer.parseInt(r.get("type"));
            String status = r.get("status");
            List<JsonObject> alarms = store.where("wristStrapAlarms", a -> a.get("memberId").getAsString().equals(r.get("memberId"))
                    // type 3 lists the bracelet coming off, type 4 the calls for help (SOS, low battery, fence)
                    && (a.get("type").getAsInt() == 3) == (type == 3)
                    && (status == null || a.get("status").getAsString().equals(status)));
            alarms.sort(Comparator.comparing((JsonObject a) -> a.get("createDate").getAsString()).reversed());
            return StubServer.ok(Store.page(alarms, r.get("pageNumber")));
        });
        server.api("/member/wriststrapAlarm/getAlarm", r -> {
            JsonObject alarm = store.first("wristStrapAlarms", "alarmId", r.get("alarmId"));
            if (alarm == null) {
                return StubServer.fail("报警不存在");
            }
            JsonObject copy = alarm.deepCopy();
            JsonArray images = new JsonArray();
            if (alarm.has("handleImgs")) {
                for (JsonElement image : alarm.getAsJsonArray("handleImgs")) {
                    images.add("http://" + r.headers.get("host") + "/aplus" + image.getAsString());
                }
            }
            copy.add("handleImgs", images);
            return StubServer.ok(copy);
        });
        server.api("/member/wriststrapAlarm/grant", r -> {
            JsonObject alarm = store.first("wristStrapAlarms", "alarmId", r.get("alarmId"));
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (alarm == null || member == null || !alarm.get("memberId").getAsString().equals(r.get("memberId"))) {
                return StubServer.fail("报警不存在");
            }
            if (alarm.get("isGrant").getAsBoolean()) {
                return StubServer.fail("已授权物业处理");
            }
            String now = Store.now();
            alarm.addProperty("isGrant", true);
            alarm.addProperty("grantDate", now);
            JsonObject step = new JsonObject();
            step.add("name", member.get("name"));
            step.addProperty("date", now);
            step.addProperty("status", 1);
            alarm.getAsJsonArray("times").add(step);
            JsonObject reply = StubServer.ok(null);
            reply.addProperty("message", "授权成功");
            return reply;
        });
    }

    /** The path's n-th segment below /watch_1/logon/ (1 is the resource), or null. */
    private static String segment(StubServer.Request r, int n) {
        String[] parts = r.path.substring(WATCH.length()).split("/");
        return n - 1 < parts.length ? parts[n - 1] : null;
    }

    /** The watch the path names, if the request carries its credentials; otherwise sets 401 or 404. */
    private static JsonObject watch(Store store, StubServer.Request r, String field, String value) {
        JsonObject watch = store.first("watches", field, value);
        if (watch == null) {
            r.code = 404;
            return null;
        }
        if (!watch.get("accountId").getAsString().equals(r.headers.get("x-watch-account-id"))
                || !watch.get("token").getAsString().equals(r.headers.get("x-watch-token"))) {
            r.code = 401;
            return null;
        }
        return watch;
    }

    private static String missing(StubServer.Request r) {
        r.code = 404;
        return "";
    }

    private static JsonObject json(StubServer.Request r) {
        return JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject baby(JsonObject watch) {
        JsonObject baby = new JsonObject();
        for (String field : BABY) {
            baby.add(field, watch.get(field));
        }
        return baby;
    }

    /** The settings as the watch server gives them: {"value": "<settings as JSON text>"}. */
    private static JsonObject setting(JsonObject watch) {
        JsonObject reply = new JsonObject();
        reply.addProperty("value", watch.getAsJsonObject("setting").toString());
        return reply;
    }

    private static boolean sosTaken(Store store, String code, String sosType, JsonObject except) {
        for (JsonObject contact : store.where("watchContacts", "watchDeviceId", code)) {
            if (contact != except && sosType.equals(contact.get("sosType").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
