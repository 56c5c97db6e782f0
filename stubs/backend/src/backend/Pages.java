// Part of the small working replacement of the app's backend (see Server.java): the web pages the app opens.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The pages in their plainest form, built from the stored data: /share (posts, activities, user
 * pages, study items, the invitation, a child's praise summary), /invite, /questionnaire,
 * /dictionary.jsp and /composition.jsp. Null when there is no such page.
 */
class Pages {

	private final Store db;

	Pages(Store db) {
		this.db = db;
	}

	String page(String path, Map<String, String> q) {
		String id = q.containsKey("id") ? q.get("id") : "";
		String t = q.containsKey("t") ? q.get("t") : "";
		if (path.endsWith("/share") && "invit".equals(q.get("method")) || path.endsWith("/invite")) {
			JsonObject u = db.one("users", "id", path.endsWith("/invite") ? q.get("fromid") : id);
			return u == null ? null : html("邀请", Group.name(u) + " 邀请您加入，邀请码：" + Store.s(u, "invitecode"));
		}
		if (path.endsWith("/share") && "praiseCount".equals(q.get("method"))) {
			JsonObject c = db.one("students", "tid", q.get("tid"));
			if (c == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			int sum = 0;
			for (JsonObject p : db.rows("praises", "tid", q.get("tid"))) {
				b.append(p(Store.s(p, "operdate") + " " + Store.s(p, "teachername") + "：" + Store.s(p, "praise")));
				sum += Store.num(p, "praise");
			}
			return html(Store.s(c, "nickname") + " 共获表扬 " + sum + " 次", b.toString());
		}
		if (path.endsWith("/share")) {
			if (t.matches("[0-3]")) {
				JsonObject p = db.one("posts", "id", id);
				if (p == null) {
					return null;
				}
				StringBuilder b = new StringBuilder(p(Store.s(p, "content")) + images(Store.s(p, "files")));
				for (JsonObject c : db.rows("postreplies", "masterid", id)) {
					b.append(p(Store.s(c, "opername") + "：" + Store.s(c, "content")));
				}
				return html(Store.s(p, "opername") + " " + Store.s(p, "opertime"), b.toString());
			}
			if ("4".equals(t)) {
				JsonObject a = db.one("activities", "id", id);
				return a == null ? null : html(Store.s(a, "name"), p(Store.s(a, "time") + " " + Store.s(a, "address"))
						+ p(Store.s(a, "content")) + (q.containsKey("amount") ? p("赞助金额：" + q.get("amount")) : "")
						+ images(Store.s(a, "logo")));
			}
			if ("5".equals(t)) {
				JsonObject u = db.one("2".equals(q.get("oper")) ? "teachers" : "users", "id", id);
				return u == null ? null : html(u.has("name") ? Store.s(u, "name") : Group.name(u), p(Store.s(u, "persign"))
						+ images(Store.s(u, u.has("name") ? "photourl" : "cphotourl")));
			}
			if ("6".equals(t)) {
				JsonObject s = db.one("studyitems", "id", id);
				return s == null ? null : html(Store.s(s, "title"), "<a href=\"" + esc(Store.s(s, "url")) + "\">播放</a>");
			}
			return null;
		}
		if (path.endsWith("/questionnaire")) {
			StringBuilder b = new StringBuilder();
			for (JsonObject n : db.rows("questionnaires", "sid", q.containsKey("sid") ? q.get("sid") : "")) {
				b.append("<h2>").append(esc(Store.s(n, "title"))).append("</h2>").append(p(Store.s(n, "content")));
			}
			return html("问卷调查", b.length() == 0 ? p("暂无问卷") : b.toString());
		}
		if (path.endsWith("/dictionary.jsp")) {
			String w = q.containsKey("word") ? q.get("word") : "";
			JsonObject e = db.one("dictionary", "word", w);
			return html("字典", "<form><input name=\"word\" value=\"" + esc(w) + "\"><button>查字</button></form>"
					+ (e == null ? "" : p(Store.s(e, "word") + " " + Store.s(e, "pinyin") + "：" + Store.s(e, "meaning"))));
		}
		if (path.endsWith("/composition.jsp")) {
			StringBuilder b = new StringBuilder();
			for (JsonObject c : db.rows("compositions", null, null)) {
				b.append("<h2>").append(esc(Store.s(c, "title"))).append("</h2>").append(p(Store.s(c, "content")));
			}
			return html("作文库", b.toString());
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String p(String text) {
		return "<p>" + esc(text) + "</p>";
	}

	private static String images(String list) {
		StringBuilder b = new StringBuilder();
		for (String u : list.split("[;,]")) {
			if (u.startsWith("http")) {
				b.append("<img src=\"").append(esc(u)).append("\">");
			}
		}
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
