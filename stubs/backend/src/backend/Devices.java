// Part of the small working replacement of the app's backend (see Server.java): a child's card or watch.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cmd 2 key numbers, 3 call-in list, 4 power state, 5 class-time mode, 6 ring tone, 7 alarms,
 * 11 footprints, 57 steps, 73 geofence. Settings are kept per child; lists that a device holds
 * need a bound card or watch.
 */
class Devices extends Group {

	Devices(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "2", "3", "4", "5", "6", "7", "11", "57", "73" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		if ("57".equals(cmd) && "1".equals(action)) {
			return ranking();
		}
		JsonObject c = myChild(r);
		if (c == null) {
			return code("1");
		}
		String tid = s(c, "tid");
		boolean device = !s(c, "imei").isEmpty() || !s(c, "uuid").isEmpty();
		switch (cmd + "/" + action) {
		case "2/1":
			List<JsonObject> keys = new ArrayList<JsonObject>();
			keys.add(Store.pick(c, "key0", "key1", "key2", "key3", "key4"));
			return list(keys);
		case "2/3":
			Accounts.copy(r, c, "key0", "key0", "key1", "key1", "key2", "key2", "key3", "key3", "key4", "key4");
			return ok();
		case "3/1":
			return list(pick(db.rows("callins", "tid", tid), "callinId", "callMobile", "intime1", "intime2"));
		case "3/2":
			if (!device || db.rows("callins", "tid", tid).size() >= 10) {
				return code("1021");
			}
			db.add("callins", "callinId", Store.row("tid", tid, "callMobile", s(r, "callMobile"), "intime1", s(r, "time1"),
					"intime2", s(r, "time2")));
			return ok();
		case "3/4":
			return device ? delete("callins", "callinId", tid, s(r, "callinId")) : code("1021");
		case "4/1":
			JsonObject state = Store.pick(c, "gpstype", "electricity");
			state.addProperty("operCode", s(c, "operCode").isEmpty() ? "1" : s(c, "operCode"));
			state.addProperty("code", "0");
			return state;
		case "4/3":
			c.addProperty("operCode", "0".equals(s(c, "operCode")) ? "1" : "0");
			return ok("opercode", s(c, "operCode"));
		case "5/1":
			return list(pick(db.rows("classmodes", "tid", tid), "classid", "weekTime", "dayTime"));
		case "5/2":
			if (!device) {
				return code("1015");
			}
			db.add("classmodes", "classid", Store.row("tid", tid, "weekTime", s(r, "weekTime"), "dayTime", s(r, "dayTime")));
			return ok();
		case "5/4":
			return device ? delete("classmodes", "classid", tid, s(r, "classid")) : code("1015");
		case "6/1":
			JsonObject rings = list(pick(db.rows("rings", null, null), "ringid", "ringname"));
			rings.addProperty("currentringid", s(c, "ringid").isEmpty() ? "1" : s(c, "ringid"));
			return rings;
		case "6/3":
			if (db.one("rings", "ringid", s(r, "ringid")) == null) {
				return code("1");
			}
			c.addProperty("ringid", s(r, "ringid"));
			return ok();
		case "7/1":
			return list(pick(db.rows("clocks", "tid", tid), "clockid", "week", "startTime", "clockState"));
		case "7/2":
			if (!device) {
				return code("1020");
			}
			db.add("clocks", "clockid", Store.row("tid", tid, "week", s(r, "week"), "startTime", s(r, "startTime"),
					"clockState", s(r, "clockstate")));
			return ok();
		case "7/4":
			return device ? delete("clocks", "clockid", tid, s(r, "clockid")) : code("1020");
		case "11/1":
			List<JsonObject> day = new ArrayList<JsonObject>();
			for (JsonObject p : Store.sort(db.rows("tracks", "tid", tid), "postime", false)) {
				if (s(p, "postime").startsWith(s(r, "date"))) {
					JsonObject row = Store.pick(p, "x", "y", "loc", "loctype", "postime");
					row.addProperty("posttime", s(p, "postime"));
					day.add(row);
				}
			}
			return list(day);
		case "57/2":
			JsonObject today = null;
			for (JsonObject d : db.rows("steps", "tid", tid)) {
				today = Store.today().equals(s(d, "date")) ? d : today;
			}
			if (today == null) {
				today = db.add("steps", "id", Store.row("tid", tid, "date", Store.today()));
			}
			Accounts.copy(r, today, "steps", "steps", "distance", "distance", "calorie", "calorie", "speed", "speed",
					"sporttime", "sporttime");
			return ok();
		case "73/1":
			return list(pick(db.rows("fences", "tid", tid), "id", "x", "y", "r", "areastate", "optionName"));
		case "73/2":
		case "73/3":
			JsonObject fence = "3".equals(action) ? db.one("fences", "id", s(r, "id")) : null;
			if ("3".equals(action) && (fence == null || !tid.equals(s(fence, "tid")))) {
				return code("1");
			}
			if (fence == null) {
				fence = db.add("fences", "id", Store.row("tid", tid, "areastate", "1"));
			}
			Accounts.copy(r, fence, "x", "x", "y", "y", "r", "r", "optionName", "optionName");
			return ok();
		default:
			return null;
		}
	}

	/** Deletes the child's rows whose ids are in the ";" list. */
	private JsonObject delete(String table, String idKey, String tid, String ids) {
		for (String id : ids.split(";")) {
			JsonObject row = db.one(table, idKey, id);
			if (row != null && tid.equals(s(row, "tid"))) {
				db.remove(table, row);
			}
		}
		return ok();
	}

	/** cmd 57 action 1: the children ranked by all the steps they have recorded. */
	private JsonObject ranking() {
		final Map<String, Integer> total = new HashMap<String, Integer>();
		for (JsonObject d : db.rows("steps", null, null)) {
			Integer t = total.get(s(d, "tid"));
			total.put(s(d, "tid"), (t == null ? 0 : t) + Store.num(d, "steps"));
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, Integer> e : total.entrySet()) {
			JsonObject c = db.one("students", "tid", e.getKey());
			rows.add(Store.row("nickname", s(c, "nickname"), "steps", String.valueOf(e.getValue())));
		}
		Store.sortNum(rows, "steps", true);
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).addProperty("rank", String.valueOf(i + 1));
		}
		return list(rows);
	}
}
