// Part of the small working replacement of the app's backend (see Server.java): the study space.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 83: the categories of a study menu (type "1" a list of audio items, "2" videos), the items of a
 * category, a play (counted in the item's listennum and kept as the caller's latest play of it), the
 * caller's play history, newest first, and clearing it.
 */
class Study extends Group {

	Study(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "83" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		switch (action) {
		case "1":
			return list(pick(Store.sortNum(db.rows("studytypes", "typeid", s(r, "typeid")), "id", false), "id", "type", "typename", "url"));
		case "2":
			return paged(pick(Store.sortNum(db.rows("studyitems", "ptid", s(r, "ptid")), "id", false), "id", "time", "title", "url",
					"listennum", "photourl"), r);
		case "3":
			JsonObject item = db.one("studyitems", "id", s(r, "id"));
			if (item == null || user(cid) == null) {
				return code("1");
			}
			Store.inc(item, "listennum", 1);
			for (JsonObject p : db.rows("studyplays", "cid", cid)) {
				if (s(p, "itemid").equals(s(item, "id"))) {
					db.remove("studyplays", p);
				}
			}
			db.add("studyplays", "id", Store.row("cid", cid, "itemid", s(item, "id"), "opertime", Store.now()));
			return ok();
		case "4":
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : Store.sort(db.rows("studyplays", "cid", cid), "opertime", true)) {
				JsonObject i = db.one("studyitems", "id", s(p, "itemid"));
				if (i != null) {
					JsonObject t = db.one("studytypes", "id", s(i, "ptid"));
					rows.add(Store.row("id", s(i, "id"), "type", s(t, "type"), "opertime", s(p, "opertime"), "title", s(i, "title"),
							"time", s(i, "time"), "url", s(i, "url")));
				}
			}
			return paged(rows, r);
		case "5":
			for (JsonObject p : db.rows("studyplays", "cid", cid)) {
				db.remove("studyplays", p);
			}
			return ok();
		default:
			return null;
		}
	}
}
