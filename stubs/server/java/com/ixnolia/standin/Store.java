// Stand-in for the app's web service and Caliber's REST API, for tests and local runs:
// the in-memory store, seeded from stubs/server/seed.json (tables of flat JSON rows).
package com.ixnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables by name (communities, users, posts, notices, banners, events, classifieds, dealcategories, deals,
 * invoices, doccategories, documents, notifications, messages, terms, privacy, caliber, and the ones writes
 * add: contacts, mails, support, signups). In seed.json "defaults" gives per table the values of keys a row
 * leaves out, "{base}" stands for the server's address and
 * "now-2h", "now+3d", "today+30d" for dates relative to the start ("yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd").
 */
public final class Store {
    private static final Pattern REL = Pattern.compile("(now|today)((?:[+-]\\d+[dhm])*)");
    private static final Pattern STEP = Pattern.compile("([+-]\\d+)([dhm])");

    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Files uploaded by the app (path relative to base -> bytes), served like the static ones. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    static Store load(File seed, String base) {
        Store st = new Store();
        String text;
        try {
            text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not found: " + seed.getAbsolutePath(), e);
        }
        JsonObject root = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        JsonObject defaults = root.has("defaults") ? root.remove("defaults").getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            JsonObject def = defaults.has(e.getKey()) ? defaults.getAsJsonObject(e.getKey()) : new JsonObject();
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject row = r.getAsJsonObject();
                for (Map.Entry<String, JsonElement> d : def.entrySet()) {
                    if (!row.has(d.getKey())) row.add(d.getKey(), d.getValue().deepCopy());
                }
                rows.add(dates(row));
            }
            st.tables.put(e.getKey(), rows);
        }
        return st;
    }

    private static JsonObject dates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) dates(v.getAsJsonObject());
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
            Matcher m = REL.matcher(v.getAsString());
            if (!m.matches()) continue;
            Calendar c = Calendar.getInstance();
            Matcher s = STEP.matcher(m.group(2));
            while (s.find()) {
                int n = Integer.parseInt(s.group(1).replace("+", ""));
                c.add(s.group(2).equals("d") ? Calendar.DATE : s.group(2).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, n);
            }
            String f = m.group(1).equals("now") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            e.setValue(new JsonPrimitive(new SimpleDateFormat(f).format(c.getTime())));
        }
        return o;
    }

    /** The rows of a table (an empty, writable list for a table not seeded yet). */
    public List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The first row whose key equals the value (ignoring case when asked), or null. */
    public JsonObject find(String table, String key, String value) {
        return find(table, key, value, false);
    }

    public JsonObject find(String table, String key, String value, boolean ignoreCase) {
        if (value == null) return null;
        for (JsonObject r : t(table)) {
            String v = s(r, key);
            if (ignoreCase ? v.equalsIgnoreCase(value.trim()) : v.equals(value.trim())) return r;
        }
        return null;
    }

    /** Every row whose key equals the value, in table order. */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : t(table)) if (value != null && s(r, key).equals(value.trim())) out.add(r);
        return out;
    }

    public JsonObject user(String id) {
        return find("users", "id", id);
    }

    public JsonObject community(String id) {
        return find("communities", "id", id);
    }

    /** One more than the largest numeric value of the key in the table. */
    public String nextId(String table, String key) {
        int max = 0;
        for (JsonObject r : t(table)) max = Math.max(max, StandInServer.num(s(r, key), 0));
        return String.valueOf(max + 1);
    }

    /** Adds a row to a table; the values are strings. */
    public JsonObject add(String table, String... keyValues) {
        JsonObject r = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) r.addProperty(keyValues[i], keyValues[i + 1]);
        t(table).add(r);
        return r;
    }

    /** The value as text ("" when absent or JSON null). */
    public static String s(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public static JsonArray arr(JsonObject... rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }
}
