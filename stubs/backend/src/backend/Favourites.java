// Part of the small working replacement of the app's backend (see Server.java): favourites.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** cmd 107: list, add and remove favourites (cmd 40's collectionstate tells whether an article is one). */
class Favourites extends Group {

	Favourites(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "107" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject fav = null;
		for (JsonObject f : db.rows("favourites", "cid", cid)) {
			fav = s(r, "detailid").equals(s(f, "detailid")) && s(r, "typeid").equals(s(f, "typeid")) ? f : fav;
		}
		switch (action) {
		case "1":
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject f : Store.sort(db.rows("favourites", "cid", cid), "opertime", true)) {
				if (s(r, "typeid").isEmpty() || s(r, "typeid").equals(s(f, "typeid"))) {
					mine.add(Store.pick(f, "id", "detailid", "typeid", "title", "url", "photourl", "opertime"));
				}
			}
			return r.has("currpage") ? paged(mine, r) : list(mine);
		case "2":
			if (user(cid) == null || s(r, "detailid").isEmpty()) {
				return code("1");
			}
			if (fav == null) {
				db.add("favourites", "id", Store.row("cid", cid, "detailid", s(r, "detailid"), "typeid", s(r, "typeid"), "title",
						s(r, "title"), "url", s(r, "url"), "photourl", s(r, "photourl"), "opertime", Store.now()));
			}
			return ok();
		case "4":
			if (fav == null) {
				return code("1");
			}
			db.remove("favourites", fav);
			return ok();
		default:
			return null;
		}
	}
}
