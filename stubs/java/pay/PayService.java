// A plain stand-in for the payment (billing) service that pays shop orders, event sign-ups and
// sponsorships: no payment service is reached, so every payment answers unpaid. Only a test's own
// call to setPaidForTest makes it answer paid; no run setting, start or other code sets it.
package pay;

public class PayService {
	private static boolean paid;

	// true only when the amount was paid for the order
	public static boolean pay(String orderid, String amount) {
		return paid;
	}

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}
}
