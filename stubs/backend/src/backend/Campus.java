// Part of the small working replacement of the app's backend (see Server.java): campus extras.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 105 wrong-answer book (types; entries: list, add, delete), 119 campus quick buttons (the
 * chosen one is kept in the profile), 120 information articles with praise and comments (opening
 * the comments counts a reading).
 */
class Campus extends Group {

	Campus(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "105", "119", "120" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		switch (cmd + "/" + action) {
		case "105/5":
			return list(pick(db.rows("wrongtypes", null, null), "typeid", "typename"));
		case "105/1":
			List<JsonObject> entries = new ArrayList<JsonObject>();
			for (JsonObject e : Store.sort(db.rows("wrongbook", "mobile", cid), "opertime", true)) {
				if (s(r, "typeid").isEmpty() || s(r, "typeid").equals(s(e, "typeid"))) {
					entries.add(Store.pick(e, "id", "mobile", "content", "rights", "opername", "opertime", "files"));
				}
			}
			return paged(entries, r);
		case "105/2":
			if (u == null || s(r, "content").trim().isEmpty() && s(r, "files").isEmpty()) {
				return code("1");
			}
			db.add("wrongbook", "id", Store.row("mobile", cid, "typeid", s(r, "typeid"), "content", s(r, "content"), "files",
					s(r, "files"), "opername", s(r, "opername").isEmpty() ? name(u) : s(r, "opername"), "rights", "1", "opertime",
					Store.now()));
			return ok();
		case "105/4":
			JsonObject entry = db.one("wrongbook", "id", s(r, "id"));
			if (entry == null || !cid.equals(s(entry, "mobile"))) {
				return code("1");
			}
			db.remove("wrongbook", entry);
			return ok();
		case "119/1":
			return list(pick(db.rows("quickbuttons", null, null), "type", "name"));
		case "119/2":
			JsonObject button = db.one("quickbuttons", "type", s(r, "number"));
			if (button == null || u == null) {
				return code("1");
			}
			u.addProperty("shortcutkey", s(button, "type"));
			u.addProperty("shortcutkeystr", s(button, "name"));
			return ok("shortcutkey", s(button, "type"), "shortcutkeystr", s(button, "name"));
		case "120/1":
			List<JsonObject> articles = new ArrayList<JsonObject>();
			for (JsonObject a : Store.sort(db.rows("articles", null, null), "opertime", true)) {
				JsonObject o = Store.pick(a, "id", "title", "type", "opername", "opertime", "content", "cover", "praiseCount",
						"commentCount", "readCount");
				o.addProperty("praisestate", Store.listed(s(a, "praiseusers"), cid) ? "1" : "0");
				articles.add(o);
			}
			List<JsonObject> page = page(articles, r);
			return page.isEmpty() && page(r) > 1 ? code("1033") : list(page);
		case "120/3":
			JsonObject article = db.one("articles", "id", s(r, "id"));
			if (article == null || Store.listed(s(article, "praiseusers"), cid)) {
				return code("1011");
			}
			article.addProperty("praiseusers", s(article, "praiseusers").isEmpty() ? cid : s(article, "praiseusers") + "," + cid);
			Store.inc(article, "praiseCount", 1);
			return ok();
		case "120/4":
			JsonObject read = db.one("articles", "id", s(r, "masterid"));
			if (read != null && page(r) == 1) {
				Store.inc(read, "readCount", 1);
			}
			List<JsonObject> replies = db.rows("articlereplies", "masterid", s(r, "masterid"));
			List<JsonObject> shown = page(replies, r);
			if (shown.isEmpty()) {
				return code("1033");
			}
			JsonObject answer = list(pick(shown, "id", "opername", "content", "replyname", "replycontent", "cphotourl", "opertime", "url"));
			answer.addProperty("replytotal", String.valueOf(replies.size()));
			return answer;
		case "120/5":
			JsonObject target = db.one("articles", "id", s(r, "masterid"));
			if (target == null || u == null || s(r, "content").trim().isEmpty()) {
				return code("1");
			}
			db.add("articlereplies", "id", Store.row("masterid", s(target, "id"), "cid", cid, "opername",
					s(r, "opername").isEmpty() ? name(u) : s(r, "opername"), "cphotourl", s(u, "cphotourl"), "content", s(r, "content"),
					"replyname", s(r, "replyname"), "replycontent", s(r, "replycontent"), "url", s(r, "url"), "opertime", Store.now()));
			Store.inc(target, "commentCount", 1);
			return ok();
		default:
			return null;
		}
	}
}
