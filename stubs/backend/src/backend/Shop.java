// Part of the small working replacement of the app's backend (see Server.java): the shop.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cmd 68 products and product types; cmd 56 orders: place (priced from the stored product), list,
 * cancel, and the pay state. An order is placed unpaid ("0"); action 4, which the app sends once
 * the payment service has answered paid, records it as paid ("1") with the channel.
 * Order states: 0 unpaid, 1 paid, 2 shipped, 3 done, 4 closed, 5 cancelled, 6 repair, 7 returned.
 */
class Shop extends Group {

	/** The order list's filters (MyOrderActivity: 1 cancelled, 2 modified, 3 returned, 4 paid) as states; others list all. */
	private static final String[][] FILTERS = { { "1", "5" }, { "2", "6" }, { "3", "7" }, { "4", "1,2,3" } };

	Shop(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "56", "68" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		String cid = s(r, "cid");
		switch (cmd + "/" + action) {
		case "68/1":
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String type = s(r, "producttype");
			for (JsonObject p : Store.sortNum(db.rows("products", null, null), "id", false)) {
				if ((type.isEmpty() || "0".equals(type) || type.equals(s(p, "typeid"))) && s(p, "title").contains(s(r, "productname").trim())) {
					rows.add(Store.pick(p, "id", "title", "types", "content", "image", "color", "price", "urltype", "outsideurl"));
				}
			}
			return paged(rows, r);
		case "68/2":
			return list(pick(Store.sortNum(db.rows("producttypes", null, null), "id", false), "id", "typename"));
		case "56/1":
			String states = "";
			for (String[] f : FILTERS) {
				states = f[0].equals(s(r, "state")) ? f[1] : states;
			}
			rows = new ArrayList<JsonObject>();
			for (JsonObject o : Store.sort(School.inRange(db.rows("orders", "cid", cid), r), "opertime", true)) {
				if (states.isEmpty() || Store.listed(states, s(o, "state"))) {
					rows.add(Store.pick(o, "id", "orderid", "opertime", "productname", "mobile", "nums", "price", "amount", "color",
							"address", "name", "state", "photourl"));
				}
			}
			return paged(rows, r);
		case "56/2":
			return order(r);
		case "56/3":
			JsonObject o = db.one("orders", "orderid", s(r, "orderid"));
			if (o == null || !s(o, "cid").equals(cid) || !"0".equals(s(o, "state"))) {
				return code("1");
			}
			o.addProperty("state", "5");
			return ok();
		case "56/4":
			o = db.one("orders", "orderid", s(r, "orderid"));
			if (o == null || !s(o, "cid").equals(cid) || !Store.listed("0,1", s(o, "state"))) {
				return code("1");
			}
			o.addProperty("state", "1");
			o.addProperty("channel", s(r, "channel"));
			return ok();
		default:
			return null;
		}
	}

	/** cmd 56 action 2: an unpaid order of nums pieces of the named product at its stored price. */
	private JsonObject order(JsonObject r) {
		JsonObject p = db.one("products", "title", s(r, "productname"));
		int nums;
		try {
			nums = Integer.parseInt(s(r, "nums"));
		} catch (NumberFormatException e) {
			nums = 0;
		}
		if (user(s(r, "cid")) == null || p == null || nums <= 0 || s(r, "address").trim().isEmpty() || s(r, "name").trim().isEmpty()
				|| s(r, "mobile").trim().isEmpty()) {
			return code("1");
		}
		String now = Store.now();
		String id = db.newId();
		JsonObject o = db.add("orders", "id", Store.row("id", id, "orderid", now.replaceAll("\\D", "") + id, "cid", s(r, "cid"),
				"opertime", now, "productname", s(p, "title"), "model", s(p, "types"), "color", s(r, "color"), "photourl", s(p, "image"),
				"nums", String.valueOf(nums), "price", s(p, "price"), "amount", String.format("%.2f", nums * Store.dbl(p, "price")),
				"mobile", s(r, "mobile").trim(), "address", s(r, "address").trim(), "name", s(r, "name").trim(), "state", "0"));
		return ok("orderid", s(o, "orderid"));
	}
}
