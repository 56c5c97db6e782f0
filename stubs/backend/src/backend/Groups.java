// Part of the small working replacement of the app's backend (see Server.java): chat groups and their albums.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 109: chat groups (details, create, edit, join or invite "mobile", search; a class room's
 * details by action 13) and group albums (list, create, delete; photos: list, add, delete). The
 * creator is the owner (roles "2"); members may add albums and photos; owners and uploaders may
 * delete them.
 */
class Groups extends Group {

	Groups(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "109" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		JsonObject g = db.one("groups", "groupid", s(r, "groupid"));
		JsonObject album = db.one("albums", "id", s(r, "albumid").isEmpty() ? s(r, "id") : s(r, "albumid"));
		JsonObject albumGroup = album == null ? null : db.one("groups", "groupid", s(album, "groupid"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		switch (action) {
		case "1":
			return g == null ? code("1029") : details(g);
		case "13":
			JsonObject room = db.one("classes", "id", s(r, "classid"));
			if (room == null) {
				return code("1029");
			}
			JsonObject answer = ok();
			rows.add(Store.row("groupid", s(room, "id"), "groupname", s(room, "cname"), "introduction",
					s(db.one("schools", "id", s(room, "sid")), "sname"), "announce", "", "photourl", "", "opertime", ""));
			answer.add("groupdetail", array(rows));
			List<JsonObject> people = new ArrayList<JsonObject>();
			for (JsonObject m : new School(db).members(s(room, "id"))) {
				people.add(Store.row("id", s(m, "mobile"), "name", s(m, "username"), "roles", "2".equals(s(m, "ctype")) ? "2" : "1",
						"type", s(m, "ctype"), "mobile", s(m, "mobile"), "groupid", s(room, "id"), "photourl", s(m, "cphotourl")));
			}
			answer.add("friends", array(people));
			answer.add("albumphotourl", new JsonArray());
			return answer;
		case "2":
			if (u == null || s(r, "groupname").trim().isEmpty()) {
				return code("1");
			}
			g = db.add("groups", "groupid", Store.pick(r, "groupname", "announce", "introduction", "photourl"));
			g.addProperty("cid", cid);
			g.addProperty("opertime", Store.now());
			join(g, u, s(r, "name"), "2");
			return ok("groupid", s(g, "groupid"));
		case "3":
			if (g == null || !cid.equals(s(g, "cid"))) {
				return code("1");
			}
			Accounts.copy(r, g, "groupname", "groupname", "announce", "announce", "introduction", "introduction", "photourl", "photourl");
			return ok();
		case "5":
			JsonObject joiner = user(s(r, "mobile").isEmpty() ? cid : s(r, "mobile").replaceFirst("^p(?=\\d{11}$)", ""));
			if (g == null || joiner == null) {
				return code("1029");
			}
			if (member(g, s(joiner, "cid")) != null) {
				return code("1028");
			}
			join(g, joiner, s(r, "name"), "1");
			return ok();
		case "14":
			for (JsonObject x : db.rows("groups", null, null)) {
				if (!s(r, "content").isEmpty() && (s(x, "groupid").equals(s(r, "content")) || s(x, "groupname").contains(s(r, "content")))) {
					JsonObject o = Store.pick(x, "groupid", "groupname", "introduction", "announce", "photourl", "opertime");
					o.addProperty("id", s(x, "groupid"));
					rows.add(o);
				}
			}
			return rows.isEmpty() ? ok() : paged(rows, r);
		case "11":
			for (JsonObject a : Store.sort(db.rows("albums", "groupid", s(g, "groupid")), "opertime", true)) {
				List<JsonObject> photos = db.rows("albumphotos", "albumid", s(a, "id"));
				JsonObject o = Store.pick(a, "id", "albumname", "opertime", "albumdesc");
				o.addProperty("photonum", String.valueOf(photos.size()));
				o.addProperty("photourl", photos.isEmpty() ? "" : s(photos.get(photos.size() - 1), "photourl"));
				rows.add(o);
			}
			return list(rows);
		case "8":
			if (g == null || member(g, cid) == null || s(r, "albumname").trim().isEmpty()) {
				return code("1");
			}
			if (!s(r, "albumid").isEmpty()) {
				// An edit: the album must be one of this group's.
				if (album == null || !s(album, "groupid").equals(s(g, "groupid"))) {
					return code("1");
				}
				album.addProperty("albumname", s(r, "albumname"));
				album.addProperty("albumdesc", s(r, "albumdesc"));
				return ok();
			}
			db.add("albums", "id", Store.row("groupid", s(g, "groupid"), "albumname", s(r, "albumname"), "albumdesc",
					s(r, "albumdesc"), "cid", cid, "opertime", Store.now()));
			return ok();
		case "12":
			if (album == null || !cid.equals(s(album, "cid")) && !cid.equals(s(albumGroup, "cid"))) {
				return code("1");
			}
			for (JsonObject p : db.rows("albumphotos", "albumid", s(album, "id"))) {
				db.remove("albumphotos", p);
			}
			db.remove("albums", album);
			return ok();
		case "7":
			return list(pick(Store.sortNum(db.rows("albumphotos", "albumid", s(album, "id")), "id", true), "id", "photourl"));
		case "9":
			if (album == null || member(albumGroup, cid) == null) {
				return code("1");
			}
			for (String url : s(r, "photourl").split(",")) {
				if (!url.trim().isEmpty()) {
					db.add("albumphotos", "id", Store.row("albumid", s(album, "id"), "photourl", url.trim(), "cid", cid, "opertime",
							Store.now()));
				}
			}
			return ok();
		case "10":
			JsonObject photo = db.one("albumphotos", "id", s(r, "id"));
			if (photo == null || album == null || !s(album, "id").equals(s(photo, "albumid"))
					|| !cid.equals(s(photo, "cid")) && !cid.equals(s(albumGroup, "cid"))) {
				return code("1");
			}
			db.remove("albumphotos", photo);
			return ok();
		default:
			return null;
		}
	}

	private void join(JsonObject g, JsonObject u, String name, String roles) {
		db.add("groupmembers", null, Store.row("groupid", s(g, "groupid"), "cid", s(u, "cid"), "name", name.isEmpty() ? name(u) : name,
				"roles", roles, "type", "1", "opertime", Store.now()));
	}

	private JsonObject member(JsonObject g, String cid) {
		for (JsonObject m : db.rows("groupmembers", "groupid", s(g, "groupid"))) {
			if (cid.equals(s(m, "cid"))) {
				return m;
			}
		}
		return null;
	}

	/** cmd 109 action 1: the group, its members and its albums' covers. */
	private JsonObject details(JsonObject g) {
		JsonObject answer = ok();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		rows.add(Store.pick(g, "groupid", "groupname", "introduction", "announce", "photourl", "opertime"));
		answer.add("groupdetail", array(rows));
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (JsonObject m : db.rows("groupmembers", "groupid", s(g, "groupid"))) {
			JsonObject u = user(s(m, "cid"));
			members.add(Store.row("id", s(u, "id"), "name", s(m, "name"), "roles", s(m, "roles"), "type", s(m, "type"), "mobile",
					"p" + s(m, "cid"), "groupid", s(g, "groupid"), "photourl", s(u, "cphotourl")));
		}
		answer.add("friends", array(members));
		List<JsonObject> covers = new ArrayList<JsonObject>();
		for (JsonObject a : db.rows("albums", "groupid", s(g, "groupid"))) {
			List<JsonObject> photos = db.rows("albumphotos", "albumid", s(a, "id"));
			if (!photos.isEmpty()) {
				covers.add(Store.row("id", s(a, "id"), "albumphotourl", s(photos.get(photos.size() - 1), "photourl")));
			}
		}
		answer.add("albumphotourl", array(covers));
		return answer;
	}
}
