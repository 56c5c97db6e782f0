// Part of the small working replacement of the app's backend (see Server.java): schools and classes.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 24 schools (list, propose one, apply for a child's place), 25 classes, 29 class chat rooms,
 * 32 room members, 33 gate card swipes, 34 cameras, 45 timetable, 48 menu, 51 library,
 * 52 sport records, 53 card consumption, 62 class address book. The school's records come from
 * the data file; what parents send is kept.
 */
class School extends Group {

	School(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "24", "25", "29", "32", "33", "34", "45", "48", "51", "52", "53", "62" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject c = myChild(r);
		switch (cmd + "/" + action) {
		case "24/1":
			List<JsonObject> schools = new ArrayList<JsonObject>();
			for (JsonObject sc : db.rows("schools", "did", s(r, "did"))) {
				if ("1".equals(s(sc, "state"))) {
					schools.add(Store.pick(sc, "id", "sname"));
				}
			}
			return list(schools);
		case "24/2":
			for (JsonObject sc : db.rows("schools", "did", s(r, "did"))) {
				if (s(sc, "sname").equals(s(r, "sname"))) {
					return code("1022");
				}
			}
			if (s(r, "did").isEmpty() || s(r, "sname").trim().isEmpty()) {
				return code("1");
			}
			db.add("schools", "id", Store.row("did", s(r, "did"), "sname", s(r, "sname"), "state", "0", "cid", cid,
					"opertime", Store.now()));
			return ok();
		case "24/3":
			if (c == null || db.one("schools", "id", s(r, "sid")) == null) {
				return code("1");
			}
			JsonObject apply = Store.pick(r, "tid", "cid", "did", "sid", "sname", "enrol_year", "classid", "nickname");
			apply.addProperty("state", "0");
			apply.addProperty("opertime", Store.now());
			db.add("applications", "id", apply);
			return ok();
		case "25/1":
			return list(pick(db.rows("classes", "sid", s(r, "sid")), "id", "cname"));
		case "25/2":
			if (db.one("schools", "id", s(r, "sid")) == null || s(r, "cname").trim().isEmpty()) {
				return code("1");
			}
			for (JsonObject cl : db.rows("classes", "sid", s(r, "sid"))) {
				if (s(cl, "cname").equals(s(r, "cname"))) {
					return code("1022");
				}
			}
			return ok("classid", s(db.add("classes", "id", Store.row("sid", s(r, "sid"), "cname", s(r, "cname"), "cid", cid)), "id"));
		case "29/1":
			List<JsonObject> rooms = new ArrayList<JsonObject>();
			for (String id : rooms(cid)) {
				rooms.add(Store.row("classId", id, "className", s(db.one("classes", "id", id), "cname")));
			}
			return list(rooms);
		case "29/2":
			JsonObject room = db.one("classes", "id", s(r, "classId"));
			if (room == null) {
				return code("1023");
			}
			if (rooms(cid).contains(s(room, "id"))) {
				return code("1022");
			}
			db.add("roommembers", null, Store.row("classId", s(room, "id"), "cid", cid));
			return ok("className", s(room, "cname"));
		case "32/1":
			return list(members(cid));
		case "33/1":
			List<JsonObject> swipes = new ArrayList<JsonObject>();
			for (JsonObject w : Store.sort(db.rows("swipes", "tid", s(c, "tid")), "opertime", false)) {
				if (s(w, "opertime").compareTo(s(r, "opertime1")) >= 0 && s(w, "opertime").compareTo(s(r, "opertime2")) <= 0) {
					swipes.add(Store.row("nickname", s(c, "nickname"), "opertime", s(w, "opertime"), "dir", s(w, "dir")));
				}
			}
			return list(swipes);
		case "34/1":
			return list(pick(db.rows("cameras", "sid", s(c, "sid")), "devname", "devid", "username", "password", "address",
					"type", "port"));
		case "45/1":
			List<JsonObject> table = pick(db.rows("timetables", "classid", s(c, "classid")), "course", "time");
			for (JsonObject t : table) {
				t.addProperty("cname", s(db.one("classes", "id", s(c, "classid")), "cname"));
			}
			return list(table);
		case "48/1":
			return list(pick(db.rows("menus", "sid", s(c, "sid")), "course"));
		case "51/1":
			List<JsonObject> books = new ArrayList<JsonObject>();
			for (JsonObject b : db.rows("books", "sid", s(r, "sid").isEmpty() ? s(c, "sid") : s(r, "sid"))) {
				if (s(b, "bookname").contains(s(r, "bookname")) && (s(r, "type").isEmpty() || s(r, "type").equals(s(b, "btype")))) {
					books.add(Store.pick(b, "id", "bookname", "author", "publish", "descript", "nums", "btype"));
				}
			}
			return list(books);
		case "51/2":
			return list(withChild(db.rows("borrows", "tid", s(c, "tid")), c, "borrowdate", "returndate", "bookname"));
		case "52/1":
			return list(withChild(inRange(db.rows("sports", "tid", s(c, "tid")), r), c, "id", "steps", "distance", "speed",
					"calorie", "opertime"));
		case "53/1":
			return list(withChild(inRange(db.rows("consumes", "tid", s(c, "tid")), r), c, "id", "opertime", "consumetype", "amount"));
		case "62/1":
			return paged(contacts(s(r, "classid").isEmpty() ? s(c, "classid") : s(r, "classid")), r);
		default:
			return null;
		}
	}

	/** The class rooms of a parent: the classes of the children and the rooms joined. */
	List<String> rooms(String cid) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject c : children(cid)) {
			if (!s(c, "classid").isEmpty() && !ids.contains(s(c, "classid"))) {
				ids.add(s(c, "classid"));
			}
		}
		for (JsonObject m : db.rows("roommembers", "cid", cid)) {
			if (!ids.contains(s(m, "classId"))) {
				ids.add(s(m, "classId"));
			}
		}
		return ids;
	}

	/** The people of a class room: its teachers and the registered parents of its pupils and members. */
	List<JsonObject> members(String classid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : db.rows("teachers", "classid", classid)) {
			out.add(Store.row("mobile", s(t, "mobile"), "username", s(t, "name"), "ctype", "2", "cphotourl", s(t, "photourl")));
		}
		for (JsonObject u : db.rows("users", null, null)) {
			if (rooms(s(u, "cid")).contains(classid)) {
				out.add(Store.row("mobile", s(u, "cid"), "username", name(u), "ctype", s(u, "ctype"), "cphotourl", s(u, "cphotourl")));
			}
		}
		return out;
	}

	/** The class address book: teachers, then the pupils with a guardian's and the card's numbers. */
	private List<JsonObject> contacts(String classid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : db.rows("teachers", "classid", classid)) {
			out.add(Store.row("id", s(t, "id"), "photourl", s(t, "photourl"), "nickname", s(t, "name") + "（" + s(t, "course") + "老师）",
					"mobile", s(t, "mobile"), "tmobile", s(t, "mobile")));
		}
		for (JsonObject c : Store.sort(db.rows("students", "classid", classid), "nickname", false)) {
			String parent = s(c, "parents").split(",")[0];
			out.add(Store.row("id", s(c, "tid"), "photourl", s(c, "photourl"), "nickname", s(c, "nickname"), "mobile", parent,
					"tmobile", s(c, "tmobile").isEmpty() ? parent : s(c, "tmobile")));
		}
		return out;
	}

	/** The rows whose opertime lies between the request's datetime and datetime1 (when given). */
	static List<JsonObject> inRange(List<JsonObject> rows, JsonObject r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : Store.sort(rows, "opertime", false)) {
			String t = s(o, "opertime");
			if ((s(r, "datetime").isEmpty() || t.compareTo(s(r, "datetime")) >= 0)
					&& (s(r, "datetime1").isEmpty() || t.compareTo(s(r, "datetime1")) <= 0)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Rows reduced to the keys, with the child's name and class name. */
	List<JsonObject> withChild(List<JsonObject> rows, JsonObject c, String... keys) {
		List<JsonObject> out = pick(rows, keys);
		for (JsonObject o : out) {
			o.addProperty("nickname", s(c, "nickname"));
			o.addProperty("cname", s(db.one("classes", "id", s(c, "classid")), "cname"));
		}
		return out;
	}
}
