// Part of the small working replacement of the app's backend (see Server.java): the class-style album.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 113: the class-style album (parents' posts to the class, shown once the teacher approved
 * them: check "1"; new ones wait with check "0"), its praise and comments; action 2 is the user's
 * system messages.
 */
class ClassStyle extends Group {

	ClassStyle(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "113" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		JsonObject c = myChild(r);
		String classid = s(r, "classid").isEmpty() ? s(c, "classid") : s(r, "classid");
		JsonObject post = db.one("classposts", "id", s(r, "masterid").isEmpty() ? s(r, "id") : s(r, "masterid"));
		switch (action) {
		case "1":
		case "6":
			List<JsonObject> posts = new ArrayList<JsonObject>();
			for (JsonObject p : Store.sort(db.rows("classposts", "classid", classid), "opertime", true)) {
				boolean mine = cid.equals(s(p, "opermobile"));
				if ("1".equals(action) ? "1".equals(s(p, "check")) : mine && (!r.has("type") || s(r, "type").equals(s(p, "check")))) {
					posts.add(row(p, cid));
				}
			}
			return paged(posts, r);
		case "2":
			List<JsonObject> messages = new ArrayList<JsonObject>();
			for (JsonObject m : Store.sort(db.rows("sysmessages", null, null), "opertime", true)) {
				if (s(m, "cid").isEmpty() || s(m, "cid").equals(cid)) {
					messages.add(Store.pick(m, "id", "content", "msgtype", "msgtypestr", "opername", "opertime", "operuser"));
				}
			}
			return paged(messages, r);
		case "3":
			if (u == null || classid.isEmpty() || s(r, "photoname").trim().isEmpty() && s(r, "photourl").isEmpty()) {
				return code("1");
			}
			db.add("classposts", "id", Store.row("classid", classid, "tid", s(r, "tid"), "opermobile", cid, "mobile", cid,
					"name", s(r, "name").isEmpty() ? name(u) : s(r, "name"), "icon", s(u, "cphotourl"), "photourl", s(u, "cphotourl"),
					"photoname", s(r, "photoname"), "url", s(r, "photourl"), "opertime", Store.now(), "praisecount", "0",
					"praise", "", "replytotal", "0", "check", "0"));
			return ok();
		case "4":
		case "31":
			if (post == null || Store.listed(s(post, "praise"), cid)) {
				return code("1011");
			}
			post.addProperty("praise", s(post, "praise").isEmpty() ? cid : s(post, "praise") + "," + cid);
			Store.inc(post, "praisecount", 1);
			return ok();
		case "5":
			if (post == null || !cid.equals(s(post, "opermobile"))) {
				return code("1");
			}
			db.remove("classposts", post);
			return ok();
		case "7":
			if (post == null || u == null || s(r, "content").trim().isEmpty() && s(r, "url").isEmpty()) {
				return code("1");
			}
			db.add("classreplies", "id", Store.row("masterid", s(post, "id"), "cid", cid, "opername",
					s(r, "opername").isEmpty() ? name(u) : s(r, "opername"), "icon", s(u, "cphotourl"), "content", s(r, "content"),
					"url", s(r, "url"), "replyname", s(r, "replyname"), "replycontent", s(r, "replycontent"), "opertime", Store.now()));
			Store.inc(post, "replytotal", 1);
			return ok();
		case "8":
			List<JsonObject> replies = db.rows("classreplies", "masterid", s(post, "id"));
			List<JsonObject> page = page(replies, r);
			if (page.isEmpty()) {
				return code("1033");
			}
			JsonObject answer = list(pick(page, "id", "opername", "content", "replyname", "replycontent", "icon", "opertime", "url"));
			answer.addProperty("replytotal", String.valueOf(replies.size()));
			return answer;
		default:
			return null;
		}
	}

	/** A post as the album lists it; praisestate is the caller's. */
	private static JsonObject row(JsonObject p, String cid) {
		JsonObject o = Store.pick(p, "id", "classid", "opermobile", "mobile", "name", "icon", "photourl", "photoname", "url",
				"opertime", "praisecount", "praise", "replytotal", "check");
		o.addProperty("praisestate", Store.listed(s(p, "praise"), cid) ? "1" : "0");
		return o;
	}
}
