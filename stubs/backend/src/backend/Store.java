// Part of the small working replacement of the app's backend (see Server.java): the data it keeps.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All data in memory: named tables of rows (JSON objects whose values are strings), read at start
 * from the data file, changed by the requests. Uploaded files are kept by their URL path.
 */
public class Store {

	private final JsonObject tables;
	/** The largest number among the data file's ids. */
	private long lastId;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Store(JsonObject tables) {
		this.tables = tables;
		for (Map.Entry<String, JsonElement> t : tables.entrySet()) {
			for (JsonElement e : t.getValue().getAsJsonArray()) {
				for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
					if (f.getKey().toLowerCase().endsWith("id") && f.getValue().isJsonPrimitive() && f.getValue().getAsString().matches("\\d{1,9}")) {
						lastId = Math.max(lastId, Long.parseLong(f.getValue().getAsString()));
					}
				}
			}
		}
	}

	static Store load(String file) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		return new Store(JsonParser.parseString(text).getAsJsonObject());
	}

	/** A new id, above every number of the data file. */
	String newId() {
		return String.valueOf(++lastId);
	}

	JsonArray table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	/** The rows of a table whose key holds the value (every row when key is null). */
	List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (key == null || value.equals(s(o, key))) {
				out.add(o);
			}
		}
		return out;
	}

	JsonObject one(String table, String key, String value) {
		List<JsonObject> l = rows(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds a row, giving it a new value under idKey unless it has one. */
	JsonObject add(String table, String idKey, JsonObject row) {
		if (idKey != null && s(row, idKey).isEmpty()) {
			row.addProperty(idKey, newId());
		}
		table(table).add(row);
		return row;
	}

	boolean remove(String table, JsonObject row) {
		return table(table).remove(row);
	}

	// ---- helpers on rows ----

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A row from key/value pairs. */
	static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	/** A copy of the given keys, "" where the row has none. */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			out.addProperty(k, s(o, k));
		}
		return out;
	}

	static int num(JsonObject o, String key) {
		return (int) dbl(o, key);
	}

	static void inc(JsonObject o, String key, int by) {
		o.addProperty(key, String.valueOf(num(o, key) + by));
	}

	/** Sorts by a string key (times are fixed-width, so this is time order). */
	static List<JsonObject> sort(List<JsonObject> l, final String key, boolean desc) {
		Comparator<JsonObject> c = new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return s(a, key).compareTo(s(b, key));
			}
		};
		Collections.sort(l, desc ? Collections.reverseOrder(c) : c);
		return l;
	}

	/** Sorts by a number key. */
	static List<JsonObject> sortNum(List<JsonObject> l, final String key, boolean desc) {
		Comparator<JsonObject> c = new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dbl(a, key), dbl(b, key));
			}
		};
		Collections.sort(l, desc ? Collections.reverseOrder(c) : c);
		return l;
	}

	static double dbl(JsonObject o, String key) {
		try {
			return Double.parseDouble(s(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether a comma list holds the item. */
	static boolean listed(String list, String item) {
		for (String x : list.split(",")) {
			if (x.trim().equals(item)) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}
}
