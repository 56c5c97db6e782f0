// Part of the small working replacement of the app's backend (see Server.java): growth records and the circle.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 103 growth records (types 0 diary, 1 honour, 2 works, 3 photos), which are also the posts of
 * the parents' circle; 104 their comments and praise; 114 reports. Publishing earns the points of
 * the data file's rule "publish".
 */
class Growth extends Group {

	Growth(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "103", "104", "114" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		JsonObject post = db.one("posts", "id", "104".equals(cmd) && !r.has("id") ? s(r, "masterid") : s(r, "id"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		switch (cmd + "/" + action) {
		case "103/1":
		case "103/6":
		case "103/7":
			for (JsonObject p : Store.sort(Store.sortNum(db.rows("posts", null, null), "id", true), "opertime", true)) {
				boolean shown = "6".equals(action) ? s(r, "mobile").equals(s(p, "mobile"))
						: "2".equals(s(r, "querytype")) || s(r, "tid").equals(s(p, "tid"));
				if (shown && (!r.has("type") || s(r, "type").equals(s(p, "type")))) {
					rows.add(row(p, cid));
				}
			}
			return paged(rows, r);
		case "103/2":
			if (u == null || s(r, "content").trim().isEmpty() && s(r, "files").isEmpty()) {
				return code("1");
			}
			JsonObject p = Store.pick(r, "type", "tid", "address", "content", "opername", "photourl", "label", "files", "loc",
					"locurl", "rights", "state");
			p.addProperty("mobile", cid);
			p.addProperty("uid", s(u, "id"));
			p.addProperty("labelname", s(db.one("circlelabels", "id", s(r, "label")), "labelname"));
			p.addProperty("opertime", Store.now());
			db.add("posts", "id", p);
			JsonObject child = myChild(r);
			if ("1".equals(s(r, "state")) && child != null && !s(child, "classid").isEmpty()) {
				db.add("classposts", "id", Store.row("classid", s(child, "classid"), "tid", s(child, "tid"), "opermobile", cid,
						"mobile", cid, "name", name(u), "icon", s(u, "cphotourl"), "photourl", s(u, "cphotourl"), "photoname",
						s(r, "content"), "url", s(r, "files"), "opertime", Store.now(), "praisecount", "0", "praise", "",
						"replytotal", "0", "check", "0"));
			}
			return ok("id", s(p, "id"), "lmflag", "0", "integralnum", String.valueOf(Points.grant(db, u, "publish", "发布成长记录")));
		case "103/4":
		case "103/14":
			if (post == null || !cid.equals(s(post, "mobile"))) {
				return code("1");
			}
			db.remove("posts", post);
			for (JsonObject c : db.rows("postreplies", "masterid", s(post, "id"))) {
				db.remove("postreplies", c);
			}
			return ok();
		case "103/5":
			if (post == null) {
				return code("1");
			}
			Store.inc(post, "sharetotal", 1);
			return ok("shareurl", "http://www.app.example/share?id=" + s(post, "id") + "&t=" + s(post, "type") + "&s=1");
		case "103/13":
			if (post == null) {
				return code("1");
			}
			rows.add(row(post, cid));
			return list(rows);
		case "103/8":
			return list(pick(db.rows("circlelabels", null, null), "id", "labelname", "photourl"));
		case "103/9":
		case "103/12":
			if ("12".equals(action)) {
				return paged(new Activities(db).feed(r), r);
			}
			for (JsonObject q : Store.sort(Store.sortNum(db.rows("posts", null, null), "id", true), "opertime", true)) {
				if (("0".equals(s(r, "label")) || s(r, "label").isEmpty() || s(r, "label").equals(s(q, "label")))
						&& s(q, "content").contains(s(r, "content"))) {
					rows.add(row(q, cid));
				}
			}
			return paged(rows, r);
		case "103/11":
			for (String type : new String[] { "0", "1", "2", "3" }) {
				int n = 0;
				for (JsonObject q : db.rows("posts", "tid", s(r, "tid"))) {
					n += type.equals(s(q, "type")) ? 1 : 0;
				}
				rows.add(Store.row("type", type, "count", String.valueOf(n)));
			}
			return list(rows);
		case "104/1":
			List<JsonObject> replies = pick(Store.sort(db.rows("postreplies", "masterid", s(r, "masterid")), "opertime", false),
					"id", "masterid", "content", "opername", "opertime", "accesstype", "url", "cphotourl", "mobile", "replyname",
					"replycontent", "replyid");
			JsonObject answer = r.has("currpage") ? paged(replies, r) : list(replies);
			answer.addProperty("replytotal", String.valueOf(replies.size()));
			return answer;
		case "104/2":
			if (post == null || u == null || s(r, "content").trim().isEmpty() && s(r, "url").isEmpty()) {
				return code("1");
			}
			JsonObject c = Store.pick(r, "masterid", "content", "url", "replyname", "replycontent");
			c.addProperty("opername", s(r, "opername").isEmpty() ? name(u) : s(r, "opername"));
			c.addProperty("accesstype", s(r, "accesstype").isEmpty() ? "2" : s(r, "accesstype"));
			c.addProperty("cphotourl", s(u, "cphotourl"));
			c.addProperty("mobile", cid);
			c.addProperty("opertime", Store.now());
			db.add("postreplies", "id", c);
			c.addProperty("replyid", s(c, "id"));
			Store.inc(post, "replytotal", 1);
			return ok("replyid", s(c, "id"));
		case "104/5":
		case "104/6":
			if (post == null) {
				return code("1");
			}
			return praise(post, cid, "5".equals(action)) ? ok() : code("5".equals(action) ? "1011" : "1");
		case "114/1":
			if (db.one("posts", "id", s(r, "rid")) == null || s(r, "reportcontent").trim().isEmpty()) {
				return code("1");
			}
			JsonObject report = Store.pick(r, "rid", "cid", "tid", "reportcontent", "rtype");
			report.addProperty("opertime", Store.now());
			db.add("reports", "id", report);
			return ok();
		default:
			return null;
		}
	}

	/** Adds (or withdraws) the user's praise of a row with praiseusers/praisecount; false when it was (not) there. */
	static boolean praise(JsonObject o, String cid, boolean add) {
		List<String> users = new ArrayList<String>();
		for (String x : s(o, "praiseusers").split(",")) {
			if (!x.isEmpty()) {
				users.add(x);
			}
		}
		if (users.contains(cid) == add) {
			return false;
		}
		if (add) {
			users.add(cid);
		} else {
			users.remove(cid);
		}
		o.addProperty("praiseusers", String.join(",", users));
		Store.inc(o, "praisecount", add ? 1 : -1);
		return true;
	}

	/** A post as every list reads it; praisestate and self are the caller's. */
	static JsonObject row(JsonObject p, String cid) {
		JsonObject o = Store.pick(p, "id", "uid", "mobile", "tid", "type", "content", "rights", "files", "opername", "opertime",
				"praisecount", "replytotal", "sharetotal", "praiseusers", "photourl", "label", "labelname", "address", "loc", "locurl",
				"state");
		for (String k : new String[] { "praisecount", "replytotal", "sharetotal" }) {
			o.addProperty(k, String.valueOf(Store.num(p, k)));
		}
		o.addProperty("praisestate", Store.listed(s(p, "praiseusers"), cid) ? "1" : "0");
		o.addProperty("praise", o.get("praisestate").getAsString());
		o.addProperty("self", cid.equals(s(p, "mobile")) ? "1" : "0");
		o.addProperty("time", s(p, "opertime"));
		o.addProperty("oper", "1");
		return o;
	}
}
