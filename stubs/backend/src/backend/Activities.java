// Part of the small working replacement of the app's backend (see Server.java): events and sign-ups.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * cmd 41 events (browse, search, types, detail, praise, replies, publish and edit, the organiser's
 * praise list, sign-up list export, closing, sponsorship) and 70 sign-ups (to an event, or to a
 * course of cmd 42). Lists show the approved events (check "1") and the caller's own (only those
 * of one publisher when the request names its mobile); nothing here reviews, so a new one is
 * approved at once. A paid sign-up stays unpaid: nothing here pays it.
 */
class Activities extends Group {

	static final String[] KEYS = { "id", "ptid", "mobile", "opername", "name", "content", "time", "endtime", "apply_time",
			"provinceid", "cityid", "address", "price", "enter_num", "logo", "viewtotal", "praisecount", "praiseusers",
			"replytotal", "sharetotal", "reality_num", "actionlognum", "state", "issys", "urltype", "outsideurl", "sponsorstate",
			"sponsormoney", "sponsorexplain", "institutional", "principal", "shape", "flow", "criterion", "apply_way", "consult",
			"recommend", "type", "photourl", "opertime", "activitytypename" };

	static final String[] SIGNUP = { "id", "actionid", "actiontype", "num", "opertime", "photourl", "price", "reservemobile",
			"reservename", "title", "usertype", "state", "orderid" };

	Activities(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "41", "70" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		JsonObject a = db.one("activities", "id", s(r, r.has("masterid") ? "masterid" : r.has("activityid") ? "activityid" : "id"));
		boolean own = a != null && cid.equals(s(a, "mobile"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		switch (cmd + "/" + action) {
		case "41/1":
		case "41/19":
			for (JsonObject o : visible(r)) {
				rows.add(row(o, cid));
			}
			return paged(rows, r);
		case "41/2":
			List<JsonObject> replies = pick(db.rows("activityreplies", "masterid", s(a, "id")), "id", "content", "opername",
					"opertime", "accesstype", "url", "cphotourl");
			return r.has("currpage") ? paged(replies, r) : list(replies);
		case "41/3":
			for (JsonObject t : db.rows("activitytypes", null, null)) {
				JsonObject o = Store.pick(t, "ptid", "activitytype");
				o.add("detailtype", t.has("detailtype") ? t.get("detailtype") : new JsonArray());
				rows.add(o);
			}
			return list(rows);
		case "41/15":
			for (JsonObject t : db.rows("activitytypes", null, null)) {
				rows.add(Store.row("pid", s(t, "ptid"), "typename", s(t, "activitytype")));
			}
			return list(rows);
		case "41/5":
			if (a == null) {
				return code("1");
			}
			Store.inc(a, "viewtotal", 1);
			rows.add(row(a, cid));
			return list(rows);
		case "41/6":
			return a == null ? code("1") : Growth.praise(a, cid, true) ? praised(a, u) : code("1011");
		case "41/7":
			if (a == null || u == null || s(r, "content").trim().isEmpty() && s(r, "url").isEmpty()) {
				return code("1");
			}
			db.add("activityreplies", "id", Store.row("masterid", s(a, "id"), "cid", cid, "content", s(r, "content"), "opername",
					s(r, "opername").isEmpty() ? name(u) : s(r, "opername"), "accesstype", s(r, "accesstype"), "url", s(r, "url"),
					"cphotourl", s(u, "cphotourl"), "opertime", Store.now()));
			Store.inc(a, "replytotal", 1);
			return ok();
		case "41/9":
		case "41/10":
			if (u == null || s(r, "name").trim().isEmpty() || "10".equals(action) && !own) {
				return code("1");
			}
			if (a == null || "9".equals(action)) {
				a = db.add("activities", "id", Store.row("mobile", cid, "opername", name(u), "photourl", s(u, "cphotourl"),
						"opertime", Store.now(), "state", "1", "check", "1", "issys", "0", "urltype", "0", "type", "0", "sponsorstate", "0"));
			}
			Accounts.copy(r, a, "name", "name", "starttime", "time", "endtime", "endtime", "apply_time", "apply_time", "pid",
					"provinceid", "ptid", "ptid", "cityid", "cityid", "address", "address", "price", "price", "enter_num", "enter_num",
					"content", "content", "photourl", "logo");
			a.addProperty("activitytypename", s(db.one("activitytypes", "ptid", s(a, "ptid")), "activitytype"));
			return ok();
		case "41/12":
			if (!own) {
				return code("1");
			}
			StringBuilder xls = new StringBuilder("姓名\t手机\t人数\t金额\t状态\t报名时间\n");
			for (JsonObject g : db.rows("signups", "actionid", s(a, "id"))) {
				xls.append(s(g, "reservename")).append('\t').append(s(g, "reservemobile")).append('\t').append(s(g, "num"))
						.append('\t').append(s(g, "price")).append('\t').append(s(g, "state")).append('\t').append(s(g, "opertime"))
						.append('\n');
			}
			String path = "/export/" + s(a, "id") + "-" + db.newId() + ".xls";
			db.files.put(path, xls.toString().getBytes(StandardCharsets.UTF_8));
			if (!s(r, "email").isEmpty()) {
				db.add("mails", "id", Store.row("email", s(r, "email"), "url", "http://www.service.example" + path, "opertime",
						Store.now()));
			}
			return ok("xlsurl", "http://www.service.example" + path);
		case "41/13":
			return paged(pick(Store.sort(db.rows("activitypraises", "activityid", s(a, "id")), "opertime", true), "mobile",
					"opername", "opertime", "photourl"), r);
		case "41/14":
		case "41/16":
			if (!own) {
				return code("1");
			}
			if ("14".equals(action)) {
				a.addProperty("state", "0");
			} else {
				Accounts.copy(r, a, "sponsormoney", "sponsormoney", "sponsorexplain", "sponsorexplain");
				a.addProperty("sponsorstate", "1");
			}
			return ok();
		case "70/1":
			for (JsonObject g : Store.sort(db.rows("signups", "cid", cid), "opertime", true)) {
				rows.add(Store.pick(g, SIGNUP));
			}
			return r.has("currpage") ? paged(rows, r) : list(rows);
		case "70/2":
			return signUp(r, u);
		case "70/3":
		case "70/4":
			JsonObject g = db.one("signups", "id", s(r, "id"));
			JsonObject target = g == null ? null : db.one("activities", "id", s(g, "actionid"));
			boolean mayCancel = g != null && ("3".equals(action) ? cid.equals(s(g, "cid"))
					: "0".equals(s(g, "actiontype")) && target != null && cid.equals(s(target, "mobile")));
			if (!mayCancel || "2".equals(s(g, "state"))) {
				return code("1");
			}
			g.addProperty("state", "2");
			if ("0".equals(s(g, "actiontype")) && target != null) {
				Store.inc(target, "reality_num", -Store.num(g, "num"));
			}
			return ok();
		case "70/5":
			if (!own) {
				return code("1");
			}
			double paid = 0;
			int payers = 0;
			for (JsonObject e : db.rows("signups", "actionid", s(a, "id"))) {
				if ("0".equals(s(e, "actiontype")) && !"2".equals(s(e, "state"))) {
					JsonObject o = Store.pick(e, "id", "reservemobile", "price", "opertime", "state", "userid", "usertype");
					o.addProperty("name", s(e, "reservename"));
					o.addProperty("cphotourl", s(user(s(e, "cid")), "cphotourl"));
					rows.add(o);
					paid += "1".equals(s(e, "state")) ? Store.dbl(e, "price") : 0;
					payers += "1".equals(s(e, "state")) ? 1 : 0;
				}
			}
			JsonObject answer = paged(rows, r);
			List<JsonObject> count = new ArrayList<JsonObject>();
			count.add(Store.row("price", String.format("%.2f", paid), "paynum", String.valueOf(payers), "actionnum",
					String.valueOf(rows.size())));
			answer.add("count", array(count));
			return answer;
		default:
			return null;
		}
	}

	private JsonObject praised(JsonObject a, JsonObject u) {
		db.add("activitypraises", null, Store.row("activityid", s(a, "id"), "mobile", s(u, "cid"), "opername", name(u),
				"photourl", s(u, "cphotourl"), "opertime", Store.now()));
		return ok();
	}

	/** cmd 70 action 2: a sign-up to an event or a course; a free one is settled, a paid one waits unpaid. */
	private JsonObject signUp(JsonObject r, JsonObject u) {
		boolean event = "0".equals(s(r, "actiontype"));
		JsonObject target = db.one(event ? "activities" : "education", "id", s(r, "actionid"));
		int num = Math.max(1, Store.num(r, "num"));
		if (u == null || target == null || event && "0".equals(s(target, "state"))) {
			return code("1");
		}
		for (JsonObject g : db.rows("signups", "actionid", s(target, "id"))) {
			if (s(u, "cid").equals(s(g, "cid")) && s(r, "actiontype").equals(s(g, "actiontype")) && !"2".equals(s(g, "state"))) {
				return code("1048");
			}
		}
		if (event && Store.num(target, "enter_num") > 0 && Store.num(target, "reality_num") + num > Store.num(target, "enter_num")) {
			return code("1038");
		}
		double total = num * Store.dbl(target, "price");
		String price = total > 0 ? String.format("%.2f", total) : "免费";
		String title = s(target, event ? "name" : "title");
		JsonObject g = db.add("signups", "id", Store.row("cid", s(u, "cid"), "userid", s(u, "id"), "actionid", s(target, "id"),
				"actiontype", s(r, "actiontype"), "num", String.valueOf(num), "price", price, "reservemobile", s(r, "reservemobile"),
				"reservename", s(r, "reservename"), "usertype", s(r, "usertype"), "orderid", "", "state", total > 0 ? "0" : "1",
				"opertime", Store.now(), "title", title, "photourl", s(target, "logo")));
		g.addProperty("orderid", "A" + s(g, "id"));
		if (event) {
			Store.inc(target, "reality_num", num);
			Store.inc(target, "actionlognum", 1);
		}
		return ok("price", price, "title", title, "orderid", s(g, "orderid"));
	}

	/** The events the list shows, filtered as the request asks, newest first. */
	private List<JsonObject> visible(JsonObject r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : Store.sort(db.rows("activities", null, null), "opertime", true)) {
			boolean free = Store.dbl(a, "price") == 0;
			if (("1".equals(s(a, "check")) || s(r, "cid").equals(s(a, "mobile")))
					&& (s(r, "cityid").isEmpty() || "0".equals(s(r, "cityid")) || s(r, "cityid").equals(s(a, "cityid")))
					&& (s(r, "ptid").isEmpty() || "0".equals(s(r, "ptid")) || s(r, "ptid").equals(s(a, "ptid")))
					&& (!"0".equals(s(r, "price")) || free)
					&& (s(r, "issys").isEmpty() || s(r, "issys").equals(s(a, "issys")))
					&& (s(r, "mobile").isEmpty() || s(r, "mobile").equals(s(a, "mobile")))
					&& (s(a, "name") + s(a, "content")).contains(s(r, "content"))) {
				out.add(a);
			}
		}
		return out;
	}

	/** cmd 103 action 12: the events as rows of the circle feed (label "10"), the name as its content. */
	List<JsonObject> feed(JsonObject r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : visible(r)) {
			JsonObject o = row(a, s(r, "cid"));
			o.addProperty("uid", s(user(s(a, "mobile")), "id"));
			o.addProperty("files", s(a, "logo"));
			o.addProperty("content", s(a, "name"));
			o.addProperty("ac_apply_time", s(a, "apply_time"));
			o.addProperty("label", "10");
			o.addProperty("labelname", s(db.one("circlelabels", "id", "10"), "labelname"));
			o.addProperty("rights", "1");
			o.addProperty("loc", s(a, "address"));
			o.addProperty("praise", s(o, "praisestate"));
			o.addProperty("self", s(r, "cid").equals(s(a, "mobile")) ? "1" : "0");
			o.addProperty("oper", "1");
			out.add(o);
		}
		return out;
	}

	/** An event with every key the screens read; praisestate and actionlogstate are the caller's. */
	private JsonObject row(JsonObject a, String cid) {
		JsonObject o = Store.pick(a, KEYS);
		for (String k : new String[] { "viewtotal", "praisecount", "replytotal", "sharetotal", "reality_num", "actionlognum" }) {
			o.addProperty(k, String.valueOf(Store.num(a, k)));
		}
		o.addProperty("praisestate", Store.listed(s(a, "praiseusers"), cid) ? "1" : "0");
		boolean signed = false;
		for (JsonObject g : db.rows("signups", "actionid", s(a, "id"))) {
			signed |= cid.equals(s(g, "cid")) && "0".equals(s(g, "actiontype")) && !"2".equals(s(g, "state"));
		}
		o.addProperty("actionlogstate", signed ? "1" : "0");
		return o;
	}
}
