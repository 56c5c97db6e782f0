// Part of the small working replacement of the app's backend (see Server.java): what every command group shares.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of commands: answers one request (cmd, action and the request's fields) from the store.
 * Every answer is a JSON object whose "code" is a string; scalars are strings.
 */
abstract class Group {

	static final int PAGE = 10;

	final Store db;

	Group(Store db) {
		this.db = db;
	}

	/** The cmd values this group answers. */
	abstract String[] cmds();

	/** The answer, or null when the action is not one of this group's. */
	abstract JsonObject handle(String cmd, String action, JsonObject r);

	// ---- request fields ----

	static String s(JsonObject r, String key) {
		return Store.s(r, key);
	}

	static int page(JsonObject r) {
		try {
			return Math.max(1, Integer.parseInt(s(r, "currpage")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	// ---- answers ----

	static JsonObject code(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	static JsonObject ok() {
		return code("0");
	}

	static JsonObject ok(String... kv) {
		JsonObject o = Store.row(kv);
		o.addProperty("code", "0");
		return o;
	}

	/** {"code":"0","body":[rows]} */
	static JsonObject list(List<JsonObject> rows) {
		JsonObject o = ok();
		o.add("body", array(rows));
		return o;
	}

	/** The page the request asks for (10 rows a page; an empty page ends the list). */
	static JsonObject paged(List<JsonObject> rows, JsonObject r) {
		return list(page(rows, r));
	}

	static List<JsonObject> page(List<JsonObject> rows, JsonObject r) {
		int from = (page(r) - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	/** Each row reduced to the keys, "" for a missing one. */
	static List<JsonObject> pick(List<JsonObject> rows, String... keys) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			out.add(Store.pick(o, keys));
		}
		return out;
	}

	// ---- lookups shared by the groups ----

	/** The account of a mobile number. */
	JsonObject user(String cid) {
		return db.one("users", "cid", cid);
	}

	/** The children linked to an account (the school lists the guardians' mobiles). */
	List<JsonObject> children(String cid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : db.rows("students", null, null)) {
			if (Store.listed(Store.s(c, "parents"), cid)) {
				out.add(c);
			}
		}
		return out;
	}

	/** The request's child when it is one of the caller's. */
	JsonObject myChild(JsonObject r) {
		for (JsonObject c : children(s(r, "cid"))) {
			if (Store.s(c, "tid").equals(s(r, "tid"))) {
				return c;
			}
		}
		return null;
	}

	/** The user's display name: the account's name, else its mobile. */
	static String name(JsonObject user) {
		String n = Store.s(user, "username");
		return n.isEmpty() ? Store.s(user, "cid") : n;
	}
}
