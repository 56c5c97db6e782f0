// Part of the small working replacement of the app's backend (see Server.java): wallets.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 84 the wallet: balance (the account's "amount"), the type of its newest movement (1 credit,
 * 2 withdrawal) and its movements, withdrawal to Alipay, entering an invite code (both accounts get
 * the invitation red packet the data file sets) and the people the caller invited. The commands
 * that grant red packets credit them with redPacket.
 */
class Wallet extends Group {

	/** The amounts a withdrawal may have (WallectGetActivity). */
	private static final String[] WITHDRAWALS = { "20", "30", "50" };

	private final Accounts accounts;

	Wallet(Store db) {
		super(db);
		this.accounts = new Accounts(db);
	}

	String[] cmds() {
		return new String[] { "84" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		JsonObject u = user(cid);
		if (u == null) {
			return code("1");
		}
		switch (cmd + "/" + action) {
		case "84/1":
			if (!mine(u, r)) {
				return code("1");
			}
			List<JsonObject> rows = Store.sort(db.rows("walletrecords", "walletid", s(u, "walletid")), "opertime", true);
			JsonObject o = ok("amount", money(cents(u)), "type", rows.isEmpty() ? "0" : s(rows.get(0), "type"));
			o.add("body", array(pick(page(rows, r), "id", "amount", "opertime", "type", "opercontent")));
			return o;
		case "84/4":
			long amount = -1;
			for (String w : WITHDRAWALS) {
				amount = w.equals(s(r, "amount")) ? Long.parseLong(w) * 100 : amount;
			}
			if (!mine(u, r) || amount < 0 || s(r, "alipayuser").trim().isEmpty()) {
				return code("1");
			}
			if (cents(u) < amount) {
				return code("1041");
			}
			move(db, u, -amount, "2", "提现到支付宝 " + s(r, "alipayuser").trim())
					.addProperty("alipayname", s(r, "alipayname").trim());
			return ok();
		case "84/5":
			JsonObject inviter = db.one("users", "invitecode", s(r, "invitecode"));
			if (inviter == null || s(r, "invitecode").isEmpty()) {
				return code("1051");
			}
			if (inviter == u) {
				return code("1052");
			}
			for (JsonObject i : db.rows("invites", "inviter", cid)) {
				if (s(i, "cid").equals(s(inviter, "cid"))) {
					return code("1056");
				}
			}
			if ("1".equals(s(u, "sharestate"))) {
				return code("1");
			}
			accounts.invited(inviter, u);
			String lm = redPacket(db, u, "5");
			redPacket(db, inviter, "5");
			return lm == null ? ok("lmflag", "0") : ok("lmflag", "1", "lm", lm);
		case "84/6":
			rows = new ArrayList<JsonObject>();
			for (JsonObject i : Store.sort(db.rows("invites", "inviter", cid), "opertime", true)) {
				JsonObject x = user(s(i, "cid"));
				rows.add(Store.row("id", s(i, "id"), "photourl", s(x, "cphotourl"), "username", x == null ? s(i, "cid") : name(x),
						"opertime", s(i, "opertime")));
			}
			return paged(rows, r);
		default:
			return null;
		}
	}

	/** Whether the request's wallet, when it names one, is the caller's. */
	private static boolean mine(JsonObject u, JsonObject r) {
		return s(r, "walletid").isEmpty() || s(r, "walletid").equals(s(u, "walletid"));
	}

	/**
	 * Credits the red packet of a type (RedPacketDialog's: 0 diary, 1 honour, 2 works, 3 photo,
	 * 4 activity, 5 invitation) to the account's wallet; its amount, null when the data file sets none.
	 */
	static String redPacket(Store db, JsonObject u, String type) {
		JsonObject p = db.one("redpackets", "type", type);
		long amount = p == null ? 0 : Math.round(Store.dbl(p, "amount") * 100);
		if (amount <= 0) {
			return null;
		}
		move(db, u, amount, "1", Store.s(p, "content"));
		return money(amount);
	}

	/** Changes the balance by an amount in cents and records the movement. */
	private static JsonObject move(Store db, JsonObject u, long amount, String type, String content) {
		u.addProperty("amount", money(cents(u) + amount));
		return db.add("walletrecords", "id", Store.row("walletid", Store.s(u, "walletid"), "amount", money(amount), "type", type,
				"opercontent", content, "opertime", Store.now()));
	}

	private static long cents(JsonObject u) {
		return Math.round(Store.dbl(u, "amount") * 100);
	}

	private static String money(long cents) {
		return String.format("%.2f", cents / 100.0);
	}
}
