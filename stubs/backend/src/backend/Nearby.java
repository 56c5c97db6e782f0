// Part of the small working replacement of the app's backend (see Server.java): people nearby.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 85: action 2 keeps the user's last position, action 1 lists the parents, teachers and
 * other people's children whose last position lies within RADIUS metres, nearest first.
 */
class Nearby extends Group {

	static final double RADIUS = 50000;

	Nearby(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "85" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		if ("2".equals(action)) {
			JsonObject u = user(cid);
			if (u == null) {
				return code("1");
			}
			Accounts.copy(r, u, "bdx", "bdx", "bdy", "bdy", "loc", "loc");
			u.addProperty("loctime", Store.now());
			return ok();
		}
		if (!"1".equals(action)) {
			return null;
		}
		String oper = s(r, "oper");
		double x = Store.dbl(r, "bdx"), y = Store.dbl(r, "bdy");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if ("1".equals(oper) || "3".equals(oper)) {
			for (JsonObject u : db.rows("users", null, null)) {
				if (!cid.equals(s(u, "cid")) && !s(u, "bdx").isEmpty()) {
					StringBuilder kids = new StringBuilder();
					for (JsonObject c : children(s(u, "cid"))) {
						kids.append(s(c, "tid")).append(',').append(s(c, "photourl")).append(',').append(s(c, "nickname")).append(';');
					}
					rows.add(Store.row("id", s(u, "id"), "bdx", s(u, "bdx"), "bdy", s(u, "bdy"), "loctime", s(u, "loctime"),
							"cphotourl", s(u, "cphotourl"), "mobile", s(u, "cid"), "username", name(u), "sex", s(u, "sex"),
							"labelname", s(u, "labelname"), "oper", "1", "student", kids.toString()));
				}
			}
		}
		if ("2".equals(oper) || "3".equals(oper)) {
			for (JsonObject t : db.rows("teachers", null, null)) {
				rows.add(Store.row("id", s(t, "id"), "bdx", s(t, "bdx"), "bdy", s(t, "bdy"), "loctime", s(t, "loctime"),
						"cphotourl", s(t, "photourl"), "mobile", s(t, "mobile"), "username", s(t, "name"), "sex", s(t, "sex"),
						"labelname", s(t, "course"), "oper", "2", "student", ""));
			}
		}
		if ("0".equals(oper) || "3".equals(oper)) {
			for (JsonObject c : db.rows("students", null, null)) {
				if (Store.listed(s(c, "parents"), cid)) {
					continue;
				}
				rows.add(Store.row("id", s(c, "tid"), "bdx", s(c, "x"), "bdy", s(c, "y"), "loctime", s(c, "postime"),
						"cphotourl", s(c, "photourl"), "mobile", s(c, "parents").split(",")[0], "username", s(c, "nickname"),
						"sex", s(c, "sex"), "labelname", "", "oper", "0", "student", ""));
			}
		}
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			if (!s(o, "bdx").isEmpty()) {
				double d = distance(x, y, Store.dbl(o, "bdx"), Store.dbl(o, "bdy"));
				if (d <= RADIUS) {
					o.addProperty("d", String.valueOf(Math.round(d)));
					o.remove("bdx");
					o.remove("bdy");
					near.add(o);
				}
			}
		}
		return paged(Store.sortNum(near, "d", false), r);
	}

	/** Metres between two longitude/latitude points. */
	static double distance(double x1, double y1, double x2, double y2) {
		double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
