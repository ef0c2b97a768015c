// Part of the stand-in servers: the routes of the start jobs (log in, register, reset the password,
// the pickers, home) and the upload route and SMS gateways every area uses.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartRoutes {

    private StartRoutes() {}

    /** A member as the app reads it: everything but the password. */
    static JsonObject member(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        return copy;
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed.json");
        server.api("/common/checkVersion", r -> {
            JsonObject newest = null;
            for (JsonObject v : store.where("versions", "type", r.get("type"))) {
                if (v.get("code").getAsInt() > Integer.parseInt(r.get("code"))
                        && (newest == null || v.get("code").getAsInt() > newest.get("code").getAsInt())) {
                    newest = v;
                }
            }
            return newest == null ? StubServer.fail("暂无版本可更新") : StubServer.ok(newest);
        });
        server.api("/common/getProvinces", r -> StubServer.ok(store.where("areas", row -> !row.has("parentId"))));
        server.api("/common/getArea", r -> StubServer.ok(store.where("areas", "parentId", r.get("parentId"))));
        server.api("/community/list", r -> StubServer.ok(store.where("communities", "areaId", r.get("areaId"))));
        server.api("/community/phone", r -> {
            JsonObject community = store.first("communities", "id", r.get("communityId"));
            return community == null ? StubServer.fail("小区不存在") : StubServer.ok(community.get("phone"));
        });
        server.api("/member/register/mobileExists", r ->
                store.first("members", "mobile", r.get("mobile")) == null
                        ? StubServer.ok(null) : StubServer.fail("该手机号已注册"));
        server.api("/member/register/submit", r -> {
            if (store.first("members", "username", r.get("username")) != null) {
                return StubServer.fail("用户名已存在");
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"username", "password", "areaId", "communityId", "name", "mobile", "doorNum", "height", "weight"}) {
                row.addProperty(field, r.get(field));
            }
            row.addProperty("gender", Integer.parseInt(r.get("gender")));
            JsonObject community = store.first("communities", "id", r.get("communityId"));
            row.addProperty("communityName", community == null ? "" : community.get("name").getAsString());
            row.addProperty("status", 0);
            store.insert("members", "memberId", row);
            return StubServer.ok(null);
        });
        server.api("/member/password/submit", r -> {
            JsonObject row = store.first("members", "username", r.get("username"));
            if (row == null) {
                row = store.first("members", "mobile", r.get("username"));
            }
            if (row == null) {
                return StubServer.fail("用户不存在");
            }
            row.addProperty("password", r.get("password"));
            return StubServer.ok(null);
        });
        server.api("/member/login/submit", r -> {
            JsonObject row = store.first("members", "username", r.get("username"));
            if (row == null || !row.get("password").getAsString().equals(r.get("password"))) {
                return StubServer.fail("用户名或密码错误");
            }
            row.addProperty("loginDate", java.time.LocalDateTime.now().toString());
            return StubServer.ok(member(row));
        });
        server.api("/member/login/logout", r -> {
            store.where("devices", "memberId", r.get("memberId")).forEach(store.table("devices")::remove);
            return StubServer.ok(null);
        });
        server.api("/common/deviceMember", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("type", r.get("type"));
            row.addProperty("token", r.get("token"));
            store.table("devices").add(row);
            return StubServer.ok(null);
        });
        server.api("/member/profile/index", r -> {
            JsonObject row = store.first("members", "memberId", r.get("memberId"));
            return row == null ? StubServer.fail("用户不存在") : StubServer.ok(member(row));
        });
        server.api("/banner/list", r -> StubServer.ok(store.where("banners", "communityId", r.get("communityId"))));
        server.api("/accessSystem/listByAndroid", r -> {
            JsonObject row = store.first("members", "memberId", r.get("memberId"));
            if (row == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject doors = new JsonObject();
            JsonArray keys = new JsonArray();
            JsonArray recode = new JsonArray();
            for (JsonObject door : store.where("doors", "communityId", row.get("communityId").getAsString())) {
                keys.add(door.get("key"));
                recode.add(door.get("recode"));
            }
            doors.add("keys", keys);
            doors.add("recode", recode);
            return StubServer.ok(doors);
        });
        server.api("/common/upload", r -> {
            List<String> paths = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                paths.add(server.keep(file.getKey(), file.getValue()));
            }
            return paths.isEmpty() ? StubServer.fail("没有文件") : StubServer.ok(String.join(",", paths));
        });
        // the SMS gateways: RegisterActivity's reads {"respcode":"0"}, SMSTools' a status line
        server.route("/shortMessage", r -> {
            server.lastSms.put(r.get("phone"), r.get("msg"));
            return "{\"respcode\":\"0\"}";
        });
        server.route("/msg/HttpSendSM", r -> {
            server.lastSms.put(r.get("mobile"), r.get("msg"));
            return "0";
        });
    }
}
