// Part of the small working replacement of the app's backend (see Server.java): points.
package backend;

import com.google.gson.JsonObject;

/**
 * cmd 80 daily sign-in (once a day), 55 points balance and history. Points are granted by the
 * data file's rules ("pointrules": action and number) and kept per account with a history.
 */
class Points extends Group {

	Points(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "55", "80" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		JsonObject u = user(s(r, "cid"));
		if (u == null) {
			return code("1");
		}
		switch (cmd + "/" + action) {
		case "80/1":
			if (Store.today().equals(s(u, "signdate"))) {
				return code("1034");
			}
			u.addProperty("signdate", Store.today());
			return ok("integralnum", String.valueOf(grant(db, u, "sign", "每日签到")));
		case "55/1":
			return ok("num", String.valueOf(Store.num(u, "points")));
		case "55/2":
			return paged(pick(Store.sort(db.rows("pointlog", "cid", s(u, "cid")), "opertime", true), "id", "num", "opertime",
					"content"), r);
		default:
			return null;
		}
	}

	/** Grants the points of a rule to the user, with a history entry; the number granted. */
	static int grant(Store db, JsonObject u, String rule, String content) {
		int num = Store.num(db.one("pointrules", "action", rule), "num");
		if (u != null && num != 0) {
			Store.inc(u, "points", num);
			db.add("pointlog", "id", Store.row("cid", s(u, "cid"), "num", String.valueOf(num), "content", content, "opertime",
					Store.now()));
		}
		return num;
	}
}
