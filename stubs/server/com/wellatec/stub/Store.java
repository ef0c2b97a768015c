// Part of the stand-in servers: the in-memory store. Tables of JSON objects, seeded from seed.json
// and each area's seed-*.json (what the app can't create itself), then kept as the app sends its data.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private long ids = 1000;

    /** Adds the rows of a seed file on the class path ({table: [row, ...], ...}). */
    public synchronized void load(String resource) {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(row.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(resource, e);
        }
    }

    public synchronized String nextId() {
        return String.valueOf(++ids);
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Rows whose field has the value, compared as text. */
    public List<JsonObject> where(String table, String field, String value) {
        return where(table, row -> value != null && row.has(field) && !row.get(field).isJsonNull()
                && value.equals(row.get(field).getAsString()));
    }

    public JsonObject first(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row under a new id in the given field. */
    public synchronized JsonObject insert(String table, String idField, JsonObject row) {
        row.addProperty(idField, nextId());
        table(table).add(row);
        return row;
    }

    /** The time now as the rows carry it (yyyy-MM-dd HH:mm:ss). */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Whether a date the rows carry (yyyy-MM-dd, or with the time to the minute) has passed now. */
    public static boolean past(String date) {
        return date.compareTo(now().substring(0, date.length())) < 0;
    }

    /** Newest rows first, as the lists show them: rows are kept in the order they came. */
    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /** One page of rows, pages counted from 1, ten a page. */
    public static JsonArray page(List<JsonObject> rows, String page) {
        int number = page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        JsonArray out = new JsonArray();
        for (int i = (number - 1) * 10; i < Math.min(rows.size(), number * 10); i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
