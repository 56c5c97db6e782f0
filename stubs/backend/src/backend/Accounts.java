// Part of the small working replacement of the app's backend (see Server.java): accounts.
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * cmd 1 password login, 8 new password, 13 registration/profile/labels/invite code,
 * 81 QQ/WeChat login and binding, 111 SMS codes and SMS login. Every login answers the login
 * payload: the account's profile and its children.
 */
class Accounts extends Group {

	/** How long an SMS code stays valid, in milliseconds. */
	static final long CODE_LIFE = 10 * 60 * 1000;

	private final Random random = new Random();

	Accounts(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "1", "8", "13", "81", "111" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		switch (cmd + "/" + action) {
		case "1/1":
			if (u == null) {
				return code("1014");
			}
			return !s(u, "pwd").isEmpty() && md5(s(u, "pwd")).equalsIgnoreCase(s(r, "mm")) ? login(u) : code("1002");
		case "8/3":
			if (u == null || s(r, "newPwd").isEmpty()) {
				return code("1014");
			}
			u.addProperty("pwd", s(r, "newPwd"));
			return ok();
		case "13/2":
			if (u != null) {
				return code("1");
			}
			if (!s(r, "mobile").matches("\\d{11}") || s(r, "pwd").isEmpty()) {
				return code("2");
			}
			create(s(r, "mobile")).addProperty("pwd", s(r, "pwd"));
			return ok();
		case "13/3":
			if (u == null) {
				return code("1014");
			}
			copy(r, u, "uname", "username", "ctype", "ctype", "photourl", "cphotourl", "address", "address",
					"birthday", "birthday", "persign", "persign", "labelid", "labelid", "labelname", "labelname", "sex", "sex");
			return ok();
		case "13/4":
			return list(pick(db.rows("labels", null, null), "id", "labelname"));
		case "13/5":
			if (u != null && !s(u, "pwd").isEmpty() && !s(r, "pwd").isEmpty()) {
				return code("1");
			}
			if (!s(r, "mobile").matches("\\d{11}")) {
				return code("2");
			}
			u = u == null ? create(s(r, "mobile")) : u;
			copy(r, u, "pwd", "pwd", "username", "username", "cphotourl", "cphotourl", "sex", "sex", "address", "address",
					"birthday", "birthday", "persign", "persign", "labelid", "labelid", "labelname", "labelname");
			JsonObject inviter = db.one("users", "invitecode", s(r, "invitecode"));
			if (inviter != null && inviter != u) {
				invited(inviter, u);
			}
			return login(u);
		case "13/6":
			return db.one("users", "invitecode", s(r, "invitecode")) == null || s(r, "invitecode").isEmpty() ? code("1049") : ok();
		case "81/1":
			JsonObject bound = db.one("users", platform(r), s(r, "userid"));
			return bound == null || s(r, "userid").isEmpty() ? code("1035") : login(bound);
		case "81/2":
			String mobile = s(r, "mobile");
			if (!mobile.matches("\\d{11}") || s(r, "userid").isEmpty()) {
				return code("1002");
			}
			u = user(mobile);
			if (u == null) {
				u = create(mobile);
				copy(r, u, "username", "username", "photourl", "cphotourl", "address", "address");
			}
			u.addProperty(platform(r), s(r, "userid"));
			return login(u);
		case "81/3":
			if (u == null || !s(u, platform(r)).equals(s(r, "userid"))) {
				return code("1");
			}
			u.addProperty(platform(r), "");
			return ok();
		case "111/1":
			return sendCode(r, u);
		case "111/3":
			JsonObject sent = db.one("codes", "mobile", cid);
			if (sent == null || System.currentTimeMillis() - Long.parseLong(s(sent, "time")) > CODE_LIFE) {
				return code("1036");
			}
			if (!s(sent, "code").equals(s(r, "captcha"))) {
				return code("1037");
			}
			if (u == null) {
				return code("1014");
			}
			db.remove("codes", sent);
			return login(u);
		default:
			return null;
		}
	}

	/** cmd 111 action 1: checks the number against the type, keeps the SMS and the code it carries. */
	private JsonObject sendCode(JsonObject r, JsonObject u) {
		String type = s(r, "type");
		if ("0".equals(type) && u != null) {
			return code("1013");
		}
		if (("1".equals(type) || "2".equals(type)) && u == null) {
			return code("1014");
		}
		String mobile = s(r, "mobile");
		if (!mobile.matches("\\d{11}")) {
			return code("1");
		}
		db.add("sms", "id", Store.row("mobile", mobile, "content", s(r, "content"), "opertime", Store.now()));
		String code = s(r, "captcha").isEmpty() ? s(r, "content").replaceAll("\\D", "") : s(r, "captcha");
		JsonObject old = db.one("codes", "mobile", mobile);
		if (old != null) {
			db.remove("codes", old);
		}
		db.add("codes", null, Store.row("mobile", mobile, "code", code, "time", String.valueOf(System.currentTimeMillis())));
		return ok();
	}

	/** A new account with its own id, wallet and 6-digit invite code. */
	private JsonObject create(String mobile) {
		String invite;
		do {
			invite = String.valueOf(100000 + random.nextInt(900000));
		} while (db.one("users", "invitecode", invite) != null);
		return db.add("users", "id", Store.row("cid", mobile, "ctype", "1", "walletid", db.newId(), "amount", "0.00",
				"invitecode", invite, "sharestate", "0", "registered", Store.now()));
	}

	/** Records that the user took the inviter's code (cmd 13 action 5, cmd 84 action 5). */
	void invited(JsonObject inviter, JsonObject u) {
		db.add("invites", "id", Store.row("inviter", s(inviter, "cid"), "cid", s(u, "cid"), "opertime", Store.now()));
		u.addProperty("sharestate", "1");
	}

	/** The login payload: profile, a fresh IM token and the children. */
	JsonObject login(JsonObject u) {
		u.addProperty("token", "rc" + s(u, "id") + "_" + new BigInteger(64, random).toString(16));
		JsonObject o = Store.pick(u, "cid", "id", "username", "cphotourl", "ctype", "sex", "address", "birthday", "persign",
				"labelid", "labelname", "shortcutkey", "shortcutkeystr", "token", "uuid", "qquesrid", "weixinuserid",
				"walletid", "invitecode", "sharestate");
		o.addProperty("code", "0");
		o.addProperty("sign", Store.today().equals(s(u, "signdate")) ? "1" : "0");
		List<JsonObject> kids = new ArrayList<JsonObject>();
		for (JsonObject c : children(s(u, "cid"))) {
			kids.add(Children.child(c));
		}
		o.add("body", array(kids));
		return o;
	}

	private static String platform(JsonObject r) {
		return "1".equals(s(r, "type")) ? "weixinuserid" : "qquesrid";
	}

	/** Copies request fields (pairs: request key, stored key) that the request holds. */
	static void copy(JsonObject r, JsonObject to, String... pairs) {
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (r.has(pairs[i])) {
				to.addProperty(pairs[i + 1], s(r, pairs[i]));
			}
		}
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
