// Part of the small working replacement of the app's backend (see Server.java): following, contacts, friends.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 86 following other people's children (the list, the growth tree's children, starts with the
 * caller's own), 88 matching the phone's address book, 108 friends:
 * list, search, requests and their answers, chats with people nearby. People are named by their
 * IM ids: "p" + mobile for parents, "t" + id for teachers. A friendship is a row per side, with
 * grouptype "0" once confirmed ("1" while the request waits).
 */
class Social extends Group {

	Social(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "86", "88", "108" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		String me = "p" + cid;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		switch (cmd + "/" + action) {
		case "86/1":
			for (JsonObject c : children(cid)) {
				rows.add(Store.row("id", "", "tomobile", cid, "totid", s(c, "tid"), "nickname", s(c, "nickname"), "photourl",
						s(c, "photourl")));
			}
			for (JsonObject f : db.rows("follows", "cid", cid)) {
				JsonObject c = db.one("students", "tid", s(f, "totid"));
				rows.add(Store.row("id", s(f, "id"), "tomobile", s(f, "tomobile"), "totid", s(f, "totid"), "nickname",
						s(c, "nickname"), "photourl", s(c, "photourl")));
			}
			return list(rows);
		case "86/2":
			JsonObject child = db.one("students", "tid", s(r, "totid"));
			// A follow from a parent's page names no child: it follows that parent's first child.
			if (child == null && !children(s(r, "tomobile")).isEmpty()) {
				child = children(s(r, "tomobile")).get(0);
			}
			if (u == null || child == null) {
				return code("1");
			}
			for (JsonObject f : db.rows("follows", "cid", cid)) {
				if (s(f, "totid").equals(s(child, "tid"))) {
					return code("1044");
				}
			}
			db.add("follows", "id", Store.row("cid", cid, "tomobile", s(r, "tomobile"), "totid", s(child, "tid"), "toid",
					s(r, "toid"), "opertime", Store.now()));
			return ok();
		case "88/2":
			for (JsonObject old : db.rows("phonebook", "cid", cid)) {
				db.remove("phonebook", old);
			}
			if (r.get("body") != null && r.get("body").isJsonArray()) {
				for (JsonElement e : r.getAsJsonArray("body")) {
					String mobile = s(e.getAsJsonObject(), "tomobile").replaceAll("\\D", "");
					mobile = mobile.length() > 11 ? mobile.substring(mobile.length() - 11) : mobile;
					db.add("phonebook", null, Store.row("cid", cid, "tomobile", mobile, "name", s(e.getAsJsonObject(), "name")));
					JsonObject other = user(mobile);
					if (other != null) {
						JsonObject f = friend(me, "p" + mobile);
						rows.add(Store.row("id", s(other, "id"), "tomobile", mobile, "name", s(e.getAsJsonObject(), "name"), "state",
								f == null ? "0" : "0".equals(s(f, "grouptype")) ? "2" : "1"));
					}
				}
			}
			return list(rows);
		case "88/1":
			return request(u, "p" + s(r, "tomobile"), "1", "请求加为好友", "");
		case "108/1":
			for (JsonObject m : db.rows("groupmembers", "cid", cid)) {
				JsonObject g = db.one("groups", "groupid", s(m, "groupid"));
				rows.add(Store.row("groupid", s(g, "groupid"), "groupname", s(g, "groupname"), "photourl", s(g, "photourl"), "type", "1"));
			}
			JsonObject answer = ok();
			answer.add("group", array(rows));
			answer.add("friend", array(pick(db.rows("friends", "owner", me), "friendname", "tomobile", "photourl", "friendtype",
					"grouptype")));
			return answer;
		case "108/5":
			String key = s(r, "mobile");
			for (JsonObject p : db.rows("users", null, null)) {
				if (!cid.equals(s(p, "cid")) && !key.isEmpty() && (s(p, "cid").contains(key) || s(p, "username").contains(key))) {
					rows.add(Store.row("id", s(p, "id"), "type", "1", "photourl", s(p, "cphotourl"), "mobile", "p" + s(p, "cid"),
							"name", name(p), "address", s(p, "address")));
				}
			}
			for (JsonObject t : db.rows("teachers", null, null)) {
				if (!key.isEmpty() && (s(t, "mobile").contains(key) || s(t, "name").contains(key))) {
					rows.add(Store.row("id", s(t, "id"), "type", "2", "photourl", s(t, "photourl"), "mobile", "t" + s(t, "id"),
							"name", s(t, "name"), "address", s(db.one("schools", "id", s(t, "sid")), "sname")));
				}
			}
			return paged(rows, r);
		case "108/6":
			if ("1".equals(s(r, "operation"))) {
				return request(u, s(r, "tomobile"), s(r, "type"), s(r, "message"), s(r, "extra"));
			}
			return answer(u, s(r, "tomobile"), s(r, "operation"));
		case "108/8":
			JsonObject other = user(s(r, "tomobile"));
			if (u == null || other == null || other == u) {
				return code("1");
			}
			if (friend(me, "p" + s(other, "cid")) != null) {
				return code("1028");
			}
			befriend(u, "p" + s(other, "cid"), "0");
			befriend(other, me, "0");
			return ok();
		default:
			return null;
		}
	}

	/** A friend request from the user to an IM id: kept, and a waiting row on the user's side. */
	private JsonObject request(JsonObject u, String to, String type, String message, String extra) {
		if (u == null || person(to) == null || to.equals("p" + s(u, "cid"))) {
			return code("1");
		}
		JsonObject f = friend("p" + s(u, "cid"), to);
		if (f != null && "0".equals(s(f, "grouptype"))) {
			return code("1028");
		}
		for (JsonObject q : db.rows("friendrequests", "from", "p" + s(u, "cid"))) {
			if (to.equals(s(q, "to")) && "1".equals(s(q, "state"))) {
				db.remove("friendrequests", q);
			}
		}
		db.add("friendrequests", "id", Store.row("from", "p" + s(u, "cid"), "to", to, "type", type, "message", message,
				"extra", extra, "state", "1", "opertime", Store.now()));
		if (f == null) {
			befriend(u, to, "1");
		}
		return ok();
	}

	/** The user's answer ("2" agree, "3" reject) to the request of an IM id. */
	private JsonObject answer(JsonObject u, String from, String operation) {
		String me = "p" + s(u, "cid");
		JsonObject mine = friend(me, from);
		if (u == null || mine != null && "0".equals(s(mine, "grouptype"))) {
			return code("1028");
		}
		JsonObject q = null;
		for (JsonObject x : db.rows("friendrequests", "to", me)) {
			q = from.equals(s(x, "from")) && "1".equals(s(x, "state")) ? x : q;
		}
		if (q == null || !("2".equals(operation) || "3".equals(operation))) {
			return code("1");
		}
		q.addProperty("state", operation);
		JsonObject theirs = friend(from, me);
		if (theirs != null && "3".equals(operation)) {
			db.remove("friends", theirs);
		} else if (theirs != null) {
			theirs.addProperty("grouptype", "0");
		}
		if ("2".equals(operation)) {
			befriend(u, from, "0");
		}
		return ok();
	}

	/** A row on the owner's side naming the other person. */
	private void befriend(JsonObject owner, String other, String grouptype) {
		JsonObject p = person(other);
		db.add("friends", null, Store.row("owner", "p" + s(owner, "cid"), "tomobile", other, "friendname",
				p.has("name") ? s(p, "name") : name(p), "photourl", s(p, p.has("name") ? "photourl" : "cphotourl"), "friendtype",
				other.startsWith("t") ? "2" : "1", "grouptype", grouptype));
	}

	private JsonObject friend(String owner, String other) {
		for (JsonObject f : db.rows("friends", "owner", owner)) {
			if (other.equals(s(f, "tomobile"))) {
				return f;
			}
		}
		return null;
	}

	/** The parent or teacher of an IM id. */
	private JsonObject person(String imid) {
		if (imid.length() < 2) {
			return null;
		}
		return imid.startsWith("t") ? db.one("teachers", "id", imid.substring(1)) : imid.startsWith("p") ? user(imid.substring(1)) : null;
	}
}
