// Part of the small working replacement of the app's backend (see Server.java): the discovery pages.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 40 parenting articles (counters, comments, praise), 72 the discovery page (banners, famous
 * teachers, articles, daily English, videos), 74 daily English, 75 famous teachers and experts and
 * their articles, 76 famous-school articles. 75 and 76 share the comment and praise actions; their
 * counters come from the stored comments and praising users, reads are counted when an item is opened.
 */
class Discovery extends Group {

	Discovery(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "40", "72", "74", "75", "76" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		switch (cmd + "/" + action) {
		case "40/2":
			JsonObject a = db.one("parentarticles", "id", s(r, "id"));
			if (a == null) {
				return code("1");
			}
			Store.inc(a, "viewtotal", 1);
			JsonObject c = Store.pick(a, "praiseusers", "viewtotal");
			c.addProperty("praisecount", String.valueOf(count(s(a, "praiseusers"))));
			c.addProperty("replytotal", String.valueOf(db.rows("parentreplies", "masterid", s(a, "id")).size()));
			c.addProperty("collectionstate", collected(cid, s(a, "id")) ? "1" : "0");
			return list(one(c));
		case "40/3":
			return paged(pick(Store.sort(db.rows("parentreplies", "masterid", s(r, "id")), "opertime", true), "id", "opername",
					"opertime", "content", "photourl"), r);
		case "40/4":
			return comment("parentarticles", "parentreplies", s(r, "id"), r);
		case "40/5":
			a = db.one("parentarticles", "id", s(r, "id"));
			return a == null ? code("1") : praise(a, cid) ? ok() : code("1011");
		case "72/1":
			JsonObject o = banners();
			List<JsonObject> famous = new ArrayList<JsonObject>();
			for (String type : new String[] { "1", "2" }) {
				List<JsonObject> l = famousers(type, "");
				if (!l.isEmpty()) {
					famous.add(l.get(0));
				}
			}
			o.add("famouser", array(famous));
			o.add("famouserschool", array(page(articles(newest(db.rows("schoolarticles", null, null))), r)));
			o.add("dailyenglish", array(page(english(), r)));
			o.add("video", array(page(pick(newest(db.rows("videos", null, null)), "id", "typename", "opertime", "photourl", "content",
					"videoname", "videourl"), r)));
			return o;
		case "72/2":
			return banners();
		case "74/1":
			return paged(english(), r);
		case "75/1":
			return paged(famousers(s(r, "type"), s(r, "name")), r);
		case "75/2":
			return paged(articles(newest(db.rows("famousarticles", "famouserid", s(r, "famouserid")))), r);
		case "76/1":
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject x : newest(db.rows("schoolarticles", null, null))) {
				if (s(x, "title").contains(s(r, "title").trim())) {
					found.add(x);
				}
			}
			return paged(articles(found), r);
		case "75/3":
		case "76/2":
			a = db.one(table(cmd), "id", s(r, "id"));
			if (a == null) {
				return code("1");
			}
			Store.inc(a, "readtotal", 1);
			return list(one(article(a)));
		case "75/5":
		case "76/5":
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : Store.sort(db.rows("famousreplies", "masterid", s(r, "masterid")), "opertime", true)) {
				JsonObject y = Store.pick(x, "id", "opertime", "content", "opername", "praiseusers", "photourl");
				y.addProperty("praisetotal", String.valueOf(count(s(x, "praiseusers"))));
				rows.add(y);
			}
			return paged(rows, r);
		case "75/6":
		case "76/6":
			return comment(table(cmd), "famousreplies", s(r, "masterid"), r);
		case "75/7":
		case "76/7":
			a = db.one(table(cmd), "id", s(r, "id"));
			return a == null ? code("1") : praise(a, cid) ? ok() : code("1030");
		case "75/8":
		case "76/8":
			a = db.one("famousreplies", "id", s(r, "id"));
			return a == null ? code("1") : praise(a, cid) ? ok() : code("1030");
		default:
			return null;
		}
	}

	/** The articles of cmd 75 (famous teachers' and experts') or 76 (famous schools'). */
	private static String table(String cmd) {
		return "75".equals(cmd) ? "famousarticles" : "schoolarticles";
	}

	/** {"code":"0","photourlfind":[banners]} */
	private JsonObject banners() {
		JsonObject o = ok();
		o.add("photourlfind", array(pick(Store.sortNum(db.rows("banners", null, null), "id", false), "photourl", "outsideurl")));
		return o;
	}

	/** Famous teachers (type "1") or experts ("2"), all when type is empty, whose name holds the text; newest first. */
	private List<JsonObject> famousers(String type, String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject f : newest(db.rows("famousers", null, null))) {
			if ((type.isEmpty() || type.equals(s(f, "type"))) && s(f, "name").contains(name.trim())) {
				out.add(Store.pick(f, "id", "name", "introduction", "opertime", "photourl", "type"));
			}
		}
		return out;
	}

	private List<JsonObject> english() {
		return pick(newest(db.rows("dailyenglish", null, null)), "id", "title", "titlecn", "opertime", "photourl", "content",
				"contentcn", "contentmix", "time", "mp3url");
	}

	private List<JsonObject> articles(List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : l) {
			out.add(article(a));
		}
		return out;
	}

	/** An article of cmd 72, 75 and 76 with its comment and praise totals. */
	private JsonObject article(JsonObject a) {
		JsonObject o = Store.pick(a, "id", "opertime", "content", "readtotal", "praiseusers", "shareurl", "photourl", "title");
		o.addProperty("commenttotal", String.valueOf(db.rows("famousreplies", "masterid", s(a, "id")).size()));
		o.addProperty("praisetotal", String.valueOf(count(s(a, "praiseusers"))));
		return o;
	}

	/** Adds the caller's comment to an item of the table. */
	private JsonObject comment(String table, String replies, String id, JsonObject r) {
		JsonObject u = user(s(r, "cid"));
		if (u == null || db.one(table, "id", id) == null || s(r, "content").trim().isEmpty()) {
			return code("1");
		}
		String name = s(r, "opername");
		db.add(replies, "id", Store.row("masterid", id, "cid", s(u, "cid"), "opername", name.isEmpty() || "null".equals(name) ? name(u) : name,
				"content", s(r, "content").trim(), "opertime", Store.now(), "photourl", s(u, "cphotourl"), "praiseusers", ""));
		return ok();
	}

	/** Whether the user keeps the parenting article among the favourites (cmd 107, typeid "1"). */
	private boolean collected(String cid, String id) {
		for (JsonObject f : db.rows("favourites", "cid", cid)) {
			if (s(f, "detailid").equals(id) && "1".equals(s(f, "typeid"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> newest(List<JsonObject> l) {
		return Store.sort(l, "opertime", true);
	}

	private static List<JsonObject> one(JsonObject o) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		l.add(o);
		return l;
	}

	/** Adds the user to the row's comma list of praising users; false when already there. */
	static boolean praise(JsonObject row, String cid) {
		String users = Store.s(row, "praiseusers");
		if (cid.isEmpty() || Store.listed(users, cid)) {
			return false;
		}
		row.addProperty("praiseusers", users.isEmpty() ? cid : users + "," + cid);
		return true;
	}

	/** The number of items of a comma list. */
	static int count(String list) {
		int n = 0;
		for (String x : list.split(",")) {
			if (!x.trim().isEmpty()) {
				n++;
			}
		}
		return n;
	}
}
