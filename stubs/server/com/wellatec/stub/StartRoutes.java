// Part of the stand-in servers: the routes of the start jobs (log in, register, reset the password,
// the pickers, home) and the upload route and SMS gateways every area uses.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartRoutes {

    private StartRoutes() {}

    /** A member as the app reads it: everything but the password, the avatar as an address. */
    static JsonObject member(JsonObject row, StubServer.Request r) {
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        absolute(copy, "img", r);
        return copy;
    }

    /** The app loads images and files by absolute address: a stored path answers on this server. */
    static JsonObject absolute(JsonObject row, String field, StubServer.Request r) {
        if (row.has(field) && row.get(field).isJsonPrimitive() && row.get(field).getAsString().startsWith("/")) {
            String path = row.get(field).getAsString();
            row.addProperty(field, "http://" + r.headers.get("host") + (path.startsWith("/aplus") ? "" : "/aplus") + path);
        }
        return row;
    }

    /** A seeded banner's picture, a plain placeholder shipped beside the seed. */
    static byte[] picture(String name) throws IOException {
        try (InputStream in = StartRoutes.class.getResourceAsStream("/" + name)) {
            return in.readAllBytes();
        }
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed.json");
        for (JsonObject banner : store.table("banners")) {
            try {
                banner.addProperty("url", "/aplus" + server.keep(banner.get("url").getAsString(), picture(banner.get("url").getAsString())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // the newest version of the type; its status tells the app whether it is newer than its own
        server.api("/common/checkVersion", r -> {
            JsonObject newest = null;
            for (JsonObject v : store.where("versions", "type", r.get("type"))) {
                if (newest == null || v.get("code").getAsInt() > newest.get("code").getAsInt()) {
                    newest = v;
                }
            }
            if (newest == null) {
                return StubServer.fail("暂无版本");
            }
            JsonObject version = absolute(newest.deepCopy(), "url", r);
            version.addProperty("status", newest.get("code").getAsInt() > Integer.parseInt(r.get("code")));
            return StubServer.ok(version);
        });
        server.api("/common/getProvinces", r -> StubServer.ok(store.where("areas", row -> !row.has("parentId"))));
        server.api("/common/getArea", r -> StubServer.ok(store.where("areas", "parentId", r.get("parentId"))));
        server.api("/community/list", r -> StubServer.ok(store.where("communities", "areaId", r.get("areaId"))));
        server.api("/community/phone", r -> {
            JsonObject community = store.first("communities", "id", r.get("communityId"));
            return community == null ? StubServer.fail("小区不存在") : StubServer.ok(community.get("phone"));
        });
        // a phone registers as the user name; the contact mobile counts too
        server.api("/member/register/mobileExists", r ->
                store.first("members", "mobile", r.get("mobile")) == null && store.first("members", "username", r.get("mobile")) == null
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
            if (row == null) {
                row = store.first("members", "mobile", r.get("username"));
            }
            if (row == null || !row.get("password").getAsString().equals(r.get("password"))) {
                return StubServer.fail("用户名或密码错误");
            }
            row.addProperty("loginDate", java.time.LocalDateTime.now().toString());
            return StubServer.ok(member(row, r));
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
            return row == null ? StubServer.fail("用户不存在") : StubServer.ok(member(row, r));
        });
        server.api("/banner/list", r -> {
            JsonArray banners = new JsonArray();
            for (JsonObject banner : store.where("banners", "communityId", r.get("communityId"))) {
                banners.add(absolute(banner.deepCopy(), "url", r));
            }
            return StubServer.ok(banners);
        });
        // the home grid's menus, kept per community as the app reads them
        server.api("/index/menu", r -> {
            JsonObject menus = store.first("indexMenus", "communityId", r.get("communityId"));
            return menus == null ? StubServer.fail("暂无菜单") : StubServer.ok(menus);
        });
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
