// Part of the stand-in servers: the routes of neighbourhood posts, comments and notices.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves neighbourhood posts from the shared Store: posts live in "dynamics", top-level comments
 * in "comments", and every reply in "replies" under the commentId of the thread it joins, so
 * threads stay one level deep. The listing routes reverse the store's row order before paging.
 * post() and comments() look up member names and avatars at read time, so a renamed member shows
 * the new name.
 */
final class NeighborRoutes {

    private NeighborRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-neighbor.json");
        // dynamicList sends memberId (my posts), neighborhoodList the community and maybe a type
        server.api("/member/dynamic/list", r -> {
            List<JsonObject> rows = store.where("dynamics", row ->
                    (r.get("memberId") != null ? r.get("memberId").equals(text(row, "memberId"))
                            : text(row, "communityId").equals(r.get("communityId")))
                            && (r.get("type") == null || r.get("type").equals(text(row, "type"))));
            Collections.reverse(rows);
            JsonArray page = Store.page(rows, r.get("pageNumber"));
            JsonArray out = new JsonArray();
            page.forEach(row -> out.add(post(store, row.getAsJsonObject(), false, r)));
            return StubServer.ok(out);
        });
        server.api("/member/dynamic/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("communityId", text(member, "communityId"));
            row.addProperty("type", Integer.parseInt(r.get("type")));
            row.addProperty("title", r.get("title"));
            row.addProperty("content", r.get("content"));
            row.addProperty("images", r.get("images") == null ? "" : r.get("images"));
            row.addProperty("createDate", now());
            store.insert("dynamics", "dynamicId", row);
            return StubServer.ok(null);
        });
        server.api("/member/dynamic/getDynamic", r -> {
            JsonObject row = store.first("dynamics", "dynamicId", r.get("dynamicId"));
            return row == null ? StubServer.fail("动态不存在") : StubServer.ok(post(store, row, true, r));
        });
        server.api("/member/dynamic/commentList", r ->
                StubServer.ok(Store.page(comments(store, r.get("dynamicId")), r.get("pageNumber"))));
        server.api("/member/dynamic/comment", r -> {
            if (store.first("dynamics", "dynamicId", r.get("dynamicId")) == null) {
                return StubServer.fail("动态不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("dynamicId", r.get("dynamicId"));
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("content", r.get("content"));
            row.addProperty("createDate", now());
            store.insert("comments", "commentId", row);
            return StubServer.ok(null);
        });
        // commentId names a comment, or a reply under one: the reply goes to that comment's thread,
        // addressed to the member who wrote what was tapped
        server.api("/member/dynamic/reply", r -> {
            JsonObject target = store.first("comments", "commentId", r.get("commentId"));
            String root = target == null ? null : text(target, "commentId");
            if (target == null) {
                target = store.first("replies", "replyId", r.get("commentId"));
                root = target == null ? null : text(target, "commentId");
            }
            if (target == null) {
                return StubServer.fail("评论不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("commentId", root);
            row.addProperty("dynamicId", text(target, "dynamicId"));
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("toMemberId", text(target, "memberId"));
            row.addProperty("content", r.get("content"));
            row.addProperty("createDate", now());
            store.insert("replies", "replyId", row);
            return StubServer.ok(null);
        });
        // comments on my posts and replies to me, by others, newest first
        server.api("/member/dynamic/replyMy", r -> {
            String me = r.get("memberId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.table("comments")) {
                JsonObject post = store.first("dynamics", "dynamicId", text(c, "dynamicId"));
                if (post != null && me.equals(text(post, "memberId")) && !me.equals(text(c, "memberId"))) {
                    rows.add(c);
                }
            }
            rows.addAll(store.where("replies", row -> me.equals(text(row, "toMemberId"))
                    && !me.equals(text(row, "memberId"))));
            rows.sort((a, b) -> Long.compare(Long.parseLong(id(b)), Long.parseLong(id(a))));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows) {
                JsonObject post = store.first("dynamics", "dynamicId", text(row, "dynamicId"));
                JsonObject reply = new JsonObject();
                reply.addProperty("commentId", id(row));
                reply.addProperty("dynamicId", text(row, "dynamicId"));
                reply.addProperty("dynamicName", text(post, "title"));
                reply.addProperty("content", text(row, "content"));
                reply.addProperty("createDate", text(row, "createDate"));
                author(store, reply, text(row, "memberId"));
                out.add(reply);
            }
            return StubServer.ok(Store.page(out, r.get("pageNumber")));
        });
        server.api("/complaint/submit", r -> {
            if (store.first("dynamics", "dynamicId", r.get("dynamicId")) == null) {
                return StubServer.fail("动态不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("dynamicId", r.get("dynamicId"));
            row.addProperty("content", r.get("content"));
            store.insert("complaints", "complaintId", row);
            return StubServer.ok(null);
        });
        server.api("/notice/list", r -> {
            List<JsonObject> rows = store.where("notices", "communityId", r.get("communityId"));
            Collections.reverse(rows);
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });
    }

    /** A post as the app reads it: the author's name and avatar, the images as a list of full addresses. */
    private static JsonObject post(Store store, JsonObject row, boolean withComments, StubServer.Request r) {
        JsonObject post = row.deepCopy();
        author(store, post, text(row, "memberId"));
        JsonArray images = new JsonArray();
        // An empty images field splits into one empty string, which the isEmpty check drops, so a
        // post without images gets an empty array.
        for (String image : text(row, "images").split(",")) {
            if (!image.isEmpty()) {
                images.add(image.startsWith("/") ? "http://" + r.headers.get("host") + "/aplus" + image : image);
            }
        }
        post.add("images", images);
        List<JsonObject> comments = comments(store, text(row, "dynamicId"));
        if (withComments) {
            post.add("comments", toArray(comments));
        } else {
            // List views get only the number of comment and reply rows; getDynamic passes true to
            // get the rows themselves.
            post.addProperty("comments", comments.size());
        }
        return post;
    }

    /** A post's comments, oldest first, each followed by its replies (NeighborComment rows). */
    private static List<JsonObject> comments(Store store, String dynamicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("comments", "dynamicId", dynamicId)) {
            JsonObject comment = c.deepCopy();
            author(store, comment, text(c, "memberId"));
            out.add(comment);
            for (JsonObject reply : store.where("replies", "commentId", text(c, "commentId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("commentId", text(c, "commentId"));
                row.addProperty("content", text(c, "content"));
                row.addProperty("createDate", text(reply, "createDate"));
                // On these rows the author fields name the member being answered, and the reply
                // fields name the member who wrote the reply.
                author(store, row, text(reply, "toMemberId"));
                row.addProperty("replyId", text(reply, "replyId"));
                row.addProperty("replyContent", text(reply, "content"));
                row.addProperty("replyMemberId", text(reply, "memberId"));
                JsonObject replier = store.first("members", "memberId", text(reply, "memberId"));
                row.addProperty("replyMemberName", replier == null ? "" : text(replier, "name"));
                out.add(row);
            }
        }
        return out;
    }

    private static void author(Store store, JsonObject into, String memberId) {
        JsonObject member = store.first("members", "memberId", memberId);
        into.addProperty("memberId", memberId);
        into.addProperty("memberName", member == null ? "" : text(member, "name"));
        into.addProperty("memberAvatar", member == null ? "" : text(member, "img"));
    }

    private static String id(JsonObject row) {
        return row.has("replyId") ? text(row, "replyId") : text(row, "commentId");
    }

    private static String text(JsonObject row, String field) {
        return row == null || !row.has(field) || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }
}
