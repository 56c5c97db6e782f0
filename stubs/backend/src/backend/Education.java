// Part of the small working replacement of the app's backend (see Server.java): institutions and apps.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 42 training institutions ("education", the courses cmd 70 signs up to): the list (by city,
 * type and "免费" = free, with the number of sign-ups), one institution (its views counted), its
 * praise, and the types with their detail types; cmd 43 recommended apps.
 */
class Education extends Group {

	Education(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "42", "43" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		switch (cmd + "/" + action) {
		case "42/1":
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject e : Store.sort(inCity(s(r, "cityid")), "published", true)) {
				if ((s(r, "ptid").isEmpty() || s(r, "ptid").equals(s(e, "ptid"))) && (!"免费".equals(s(r, "price")) || Store.dbl(e, "price") == 0)) {
					JsonObject o = Store.pick(e, "id", "logo", "title", "price", "outsideurl", "urltype", "published");
					o.addProperty("actionlognum", String.valueOf(signups(s(e, "id"))));
					rows.add(o);
				}
			}
			return paged(rows, r);
		case "42/2":
			JsonObject e = db.one("education", "id", s(r, "id"));
			if (e == null) {
				return code("1");
			}
			Store.inc(e, "viewtotal", 1);
			JsonObject o = Store.pick(e, "id", "logo", "title", "price", "viewtotal", "content", "praiseusers");
			o.addProperty("praisecount", String.valueOf(Discovery.count(s(e, "praiseusers"))));
			rows = new ArrayList<JsonObject>();
			rows.add(o);
			return list(rows);
		case "42/3":
			List<JsonObject> here = inCity(s(r, "cityid"));
			rows = new ArrayList<JsonObject>();
			for (JsonObject t : Store.sortNum(db.rows("edutypes", null, null), "ptid", false)) {
				if (s(r, "cityid").isEmpty() || "0".equals(s(r, "cityid")) || has(here, s(t, "ptid"))) {
					JsonObject y = Store.pick(t, "ptid", "educationtype");
					y.add("detailtype", array(pick(db.rows("edudetails", "ptid", s(t, "ptid")), "dtid", "educationtypedetail")));
					rows.add(y);
				}
			}
			return list(rows);
		case "42/4":
			e = db.one("education", "id", s(r, "id"));
			return e == null ? code("1") : Discovery.praise(e, s(r, "cid")) ? ok() : code("1011");
		case "43/1":
			return list(pick(Store.sortNum(db.rows("apps", null, null), "id", false), "id", "logo", "title", "content", "appurl",
					"downloadcount", "updatetime", "appraise", "remark", "images", "company", "appversion", "appsize", "apprequire",
					"isrecommend", "apptype"));
		default:
			return null;
		}
	}

	/** The institutions of a city, every one for "0" or none given. */
	private List<JsonObject> inCity(String cityid) {
		return cityid.isEmpty() || "0".equals(cityid) ? db.rows("education", null, null) : db.rows("education", "cityid", cityid);
	}

	/** The number of course sign-ups (cmd 70) to the institution. */
	private int signups(String id) {
		int n = 0;
		for (JsonObject g : db.rows("signups", "actionid", id)) {
			n += "0".equals(s(g, "actiontype")) ? 0 : 1;
		}
		return n;
	}

	private static boolean has(List<JsonObject> l, String ptid) {
		for (JsonObject e : l) {
			if (Store.s(e, "ptid").equals(ptid)) {
				return true;
			}
		}
		return false;
	}
}
