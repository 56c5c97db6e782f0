// Part of the small working replacement of the app's backend (see Server.java): feedback.
package backend;

import com.google.gson.JsonObject;

/**
 * cmd 9: the caller's feedback items, newest first, and the reply thread of each, oldest first
 * (accesstype "1" = a reply from the website, "2" = from the app).
 */
class Feedback extends Group {

	Feedback(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "9" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		switch (action) {
		case "1":
			return paged(pick(Store.sort(School.inRange(db.rows("feedback", "cid", cid), r), "opertime", true), "id", "content", "opertime",
					"types"), r);
		case "2":
			if (u == null || s(r, "contents").trim().isEmpty()) {
				return code("1");
			}
			db.add("feedback", "id", Store.row("cid", cid, "content", s(r, "contents").trim(), "opertime", Store.now(),
					"types", s(r, "types"), "mail", s(r, "mail")));
			return ok();
		case "5":
			JsonObject f = mine(s(r, "id"), cid);
			if (f == null) {
				return code("1");
			}
			return paged(pick(Store.sort(db.rows("feedbackreplies", "adviceid", s(f, "id")), "opertime", false), "id", "content",
					"opertime", "username", "accesstype", "photourl"), r);
		case "6":
			f = mine(s(r, "adviceid"), cid);
			if (f == null || u == null || s(r, "content").trim().isEmpty()) {
				return code("1");
			}
			String name = s(r, "opername");
			db.add("feedbackreplies", "id", Store.row("adviceid", s(f, "id"), "cid", cid, "content", s(r, "content").trim(),
					"opertime", Store.now(), "username", name.isEmpty() || "null".equals(name) ? name(u) : name,
					"accesstype", s(r, "accesstype").isEmpty() ? "2" : s(r, "accesstype"), "photourl", s(u, "cphotourl")));
			return ok();
		default:
			return null;
		}
	}

	/** The feedback item when it is the caller's. */
	private JsonObject mine(String id, String cid) {
		JsonObject f = db.one("feedback", "id", id);
		return f != null && s(f, "cid").equals(cid) ? f : null;
	}
}
