// Part of the small working replacement of the app's backend (see Server.java): application updates.
package backend;

import com.google.gson.JsonObject;

/** cmd 28: "0" with notes and download URL when a release newer than edTime exists for ct, else "1". */
class Updates extends Group {

	Updates(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "28" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		if (!"1".equals(action)) {
			return null;
		}
		JsonObject newest = null;
		for (JsonObject rel : db.rows("releases", "ct", s(r, "ct"))) {
			if (s(rel, "edTime").compareTo(s(r, "edTime")) > 0 && (newest == null || s(rel, "edTime").compareTo(s(newest, "edTime")) > 0)) {
				newest = rel;
			}
		}
		return newest == null ? code("1") : ok("mContent", s(newest, "mContent"), "dlUrl", s(newest, "dlUrl"));
	}
}
