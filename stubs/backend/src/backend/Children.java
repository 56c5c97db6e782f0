// Part of the small working replacement of the app's backend (see Server.java): children.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 12 child profile, 15 bind a student card, 71 children refresh and GPS switch, 115 bind a
 * smart watch. Children are the school's pupils whose guardians' mobiles ("parents") hold the caller.
 */
class Children extends Group {

	Children(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "12", "15", "71", "115" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		if ("71".equals(cmd) && "1".equals(action)) {
			List<JsonObject> kids = new ArrayList<JsonObject>();
			for (JsonObject c : children(s(r, "cid"))) {
				kids.add(child(c));
			}
			return list(kids);
		}
		if ("12".equals(cmd) && ("1".equals(action) || "5".equals(action))) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : children(s(r, "cid"))) {
				rows.add(profile(c));
			}
			return list(rows);
		}
		JsonObject c = myChild(r);
		switch (cmd + "/" + action) {
		case "12/3":
			if (c == null) {
				return code("1");
			}
			Accounts.copy(r, c, "photourl", "photourl", "stuName", "nickname", "sex", "sex", "birthday", "birthday",
					"schooladdress", "schooladdress", "homeaddress", "homeaddress", "stuNo", "stuNo", "interest", "interest",
					"tmobile", "tmobile", "schoolx", "schoolX", "schooly", "schoolY", "homex", "homeX", "homey", "homeY",
					"class", "class", "school", "school");
			return ok();
		case "15/2":
			JsonObject other = db.one("students", "imei", s(r, "imei"));
			if (c == null || !s(r, "imei").matches("\\d{15}") || other != null && other != c) {
				return code("1");
			}
			Accounts.copy(r, c, "imei", "imei", "tmobile", "tmobile", "key0", "key0", "key1", "key1", "key2", "key2",
					"key3", "key3", "key4", "key4");
			return ok();
		case "71/3":
			if (c == null) {
				return code("1");
			}
			c.addProperty("gpstype", s(r, "gpstype"));
			return ok("gpstype", s(c, "gpstype"));
		case "115/2":
			JsonObject guarded = db.one("students", "uuid", s(r, "uuid"));
			if (guarded != null && guarded != c) {
				return code("1050");
			}
			if (c == null || s(r, "uuid").isEmpty()) {
				return code("1011");
			}
			c.addProperty("uuid", s(r, "uuid"));
			return ok();
		case "115/3":
			if (c == null || s(r, "uuid").isEmpty() || !s(c, "uuid").equals(s(r, "uuid"))) {
				return code("1011");
			}
			c.addProperty("uuid", "");
			return ok();
		default:
			return null;
		}
	}

	/** The child object of the login payload and of cmd 71. */
	static JsonObject child(JsonObject c) {
		return Store.pick(c, "tid", "nickname", "tmobile", "x", "y", "loc", "loctype", "postime", "ttype", "photourl",
				"validdate", "sid", "electricity", "schooladdress", "schoolX", "schoolY", "homeaddress", "homeX", "homeY",
				"uuid", "imei", "classid");
	}

	/** cmd 12's row: both screens' keys, names of school and class looked up. */
	private JsonObject profile(JsonObject c) {
		JsonObject p = Store.pick(c, "tid", "stuNo", "nickname", "tmobile", "homeaddress", "schooladdress", "photourl",
				"birthday", "sex", "interest");
		p.addProperty("stuName", s(c, "nickname"));
		p.addProperty("schoolx", s(c, "schoolX"));
		p.addProperty("schooly", s(c, "schoolY"));
		p.addProperty("homex", s(c, "homeX"));
		p.addProperty("homey", s(c, "homeY"));
		JsonObject school = db.one("schools", "id", s(c, "sid"));
		JsonObject cls = db.one("classes", "id", s(c, "classid"));
		p.addProperty("school", school == null ? s(c, "school") : s(school, "sname"));
		p.addProperty("class", cls == null ? s(c, "class") : s(cls, "cname"));
		return p;
	}
}
