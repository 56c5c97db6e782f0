// Part of the small working replacement of the app's backend (see Server.java): what the class sends home.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * cmd 37 announcements and 49 their replies, 38 grades, 39 homework (with read receipts) and 50
 * its replies, 44 teacher comments, 54 leave requests, 117 praise records. A parent sees those of
 * the child's school and class; opening the replies counts a view (a homework's is its reading).
 */
class Notices extends Group {

	Notices(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "37", "38", "39", "44", "49", "50", "54", "117" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject c = myChild(r);
		JsonObject u = user(cid);
		switch (cmd + "/" + action) {
		case "37/1":
			List<JsonObject> notices = new ArrayList<JsonObject>();
			for (JsonObject n : School.inRange(db.rows("notices", "sid", s(c, "sid")), r)) {
				if (s(n, "classid").isEmpty() || s(n, "classid").equals(s(c, "classid"))) {
					notices.add(Store.pick(n, "id", "title", "content", "url", "opertime", "opername", "viewtotal", "replytotal"));
				}
			}
			return paged(Store.sort(notices, "opertime", true), r);
		case "49/1":
			JsonObject notice = db.one("notices", "id", s(r, "announceid"));
			if (notice != null && page(r) == 1) {
				Store.inc(notice, "viewtotal", 1);
			}
			return paged(pick(db.rows("noticereplies", "announceid", s(r, "announceid")), "id", "opertime", "content",
					"accesstype", "username", "cphotourl", "url"), r);
		case "49/2":
			return reply("notices", "noticereplies", "announceid", r, u);
		case "38/1":
			return paged(Store.sort(pick(School.inRange(db.rows("grades", "tid", s(c, "tid")), r), "id", "stuname", "course",
					"score", "testname", "opertime"), "opertime", true), r);
		case "39/1":
			List<JsonObject> works = Store.sort(pick(School.inRange(db.rows("homework", "classid", s(c, "classid")), r), "id",
					"title", "content", "classid", "opername", "opermobile", "opertime", "photourl", "file", "viewtotal",
					"replytotal"), "opertime", true);
			return r.has("currpage") ? paged(works, r) : list(works);
		case "39/9":
			JsonObject work = db.one("homework", "id", s(r, "id"));
			List<JsonObject> readers = new ArrayList<JsonObject>();
			int reals = 0;
			for (JsonObject p : db.rows("students", "classid", s(work, "classid"))) {
				boolean read = false;
				for (JsonObject v : db.rows("reads", "homeworkid", s(work, "id"))) {
					read |= Store.listed(s(p, "parents"), s(v, "cid"));
				}
				reals += read ? 1 : 0;
				readers.add(Store.row("nickname", s(p, "nickname"), "state", read ? "1" : "0"));
			}
			JsonObject receipts = list(readers);
			receipts.addProperty("needs", String.valueOf(readers.size()));
			receipts.addProperty("reals", String.valueOf(reals));
			return receipts;
		case "50/1":
			JsonObject hw = db.one("homework", "id", s(r, "homeworksid"));
			boolean seen = false;
			for (JsonObject v : db.rows("reads", "homeworkid", s(hw, "id"))) {
				seen |= cid.equals(s(v, "cid"));
			}
			if (hw != null && !seen) {
				db.add("reads", null, Store.row("homeworkid", s(hw, "id"), "cid", cid, "opertime", Store.now()));
				Store.inc(hw, "viewtotal", 1);
			}
			return list(pick(db.rows("homeworkreplies", "homeworksid", s(r, "homeworksid")), "id", "content", "oper", "opertime",
					"username", "accesstype", "url"));
		case "50/2":
			return reply("homework", "homeworkreplies", "homeworksid", r, u);
		case "44/1":
			return paged(Store.sort(pick(School.inRange(db.rows("teacherfeeds", "tid", s(c, "tid")), r), "id", "classid",
					"opername", "opermobile", "opertime", "score", "stuname", "testname"), "opertime", true), r);
		case "54/1":
			List<JsonObject> leaves = Store.sort(pick(db.rows("leaves", "tid", s(c, "tid")), "id", "classid", "cname", "stuname",
					"starttime", "endtime", "curtime", "attendtype", "opercontent", "state"), "curtime", true);
			JsonObject answer = paged(leaves, r);
			answer.addProperty("count", String.valueOf(leaves.size()));
			return answer;
		case "54/2":
			if (c == null || s(r, "starttime").isEmpty() || s(r, "endtime").compareTo(s(r, "starttime")) < 0) {
				return code("1");
			}
			JsonObject leave = Store.pick(r, "tid", "cid", "starttime", "endtime", "stuname", "attendtype", "opercontent");
			leave.addProperty("classid", s(c, "classid"));
			leave.addProperty("cname", s(db.one("classes", "id", s(c, "classid")), "cname"));
			leave.addProperty("curtime", Store.now());
			leave.addProperty("state", "0");
			db.add("leaves", "id", leave);
			return ok();
		case "117/1":
			Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
			for (JsonObject p : Store.sort(db.rows("praises", "tid", s(c, "tid")), "operdate", true)) {
				JsonObject day = days.get(s(p, "operdate"));
				if (day == null) {
					day = Store.row("tid", s(c, "tid"), "nickname", s(c, "nickname"), "photourl", s(c, "photourl"), "praise", "0",
							"operdate", s(p, "operdate"));
					days.put(s(p, "operdate"), day);
				}
				Store.inc(day, "praise", Store.num(p, "praise"));
			}
			return paged(new ArrayList<JsonObject>(days.values()), r);
		case "117/3":
			List<JsonObject> praises = new ArrayList<JsonObject>();
			for (JsonObject p : db.rows("praises", "tid", s(c, "tid"))) {
				if (s(p, "operdate").equals(s(r, "datetime"))) {
					praises.add(Store.pick(p, "teacherid", "teachername", "praise"));
				}
			}
			return list(praises);
		default:
			return null;
		}
	}

	/** A parent's reply to a notice or homework: kept, and counted on it. */
	private JsonObject reply(String table, String replies, String key, JsonObject r, JsonObject u) {
		JsonObject master = db.one(table, "id", s(r, key));
		if (master == null || u == null || s(r, "content").trim().isEmpty() && s(r, "url").isEmpty()) {
			return code("1");
		}
		db.add(replies, "id", Store.row(key, s(master, "id"), "cid", s(u, "cid"), "content", s(r, "content"), "oper", "1",
				"accesstype", s(r, "accesstype").isEmpty() ? "2" : s(r, "accesstype"), "username",
				s(r, "opername").isEmpty() ? name(u) : s(r, "opername"), "cphotourl", s(u, "cphotourl"), "url", s(r, "url"),
				"opertime", Store.now()));
		Store.inc(master, "replytotal", 1);
		return ok();
	}
}
