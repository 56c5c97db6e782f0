package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.ShopPayActivity;

import pay.PayService;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	@After
	public void unpay() {
		PayService.setPaidForTest(false);
	}

	@Test
	public void aParentOrdersAProductAndPaymentIsRefused() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Intent pay = order(0, "2", "深圳市南山区科技园1号");
		assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("796.0", pay.getStringExtra("amounts"));
		ShopPayActivity payment = Robolectric.buildActivity(ShopPayActivity.class, pay).setup().get();
		payment.findViewById(R.id.screens_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertEquals("0", MyOrderActivityTest.orders("0").get(0).get("state"));
	}

	@Test
	public void aPaidOrderIsListedAsPaid() throws Exception {
		AppSession.login("13900139000", "654321");
		Intent pay = order(3, "1", "深圳市南山区桃园路18号");
		PayService.setPaidForTest(true);
		final ShopPayActivity payment = Robolectric.buildActivity(ShopPayActivity.class, pay).setup().get();
		payment.findViewById(R.id.screens_ok).performClick();
		AppSession.waitUntil("the paid order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return payment.isFinishing();
			}
		});
		assertEquals(1, shadowOf(payment).getResultCode());
		HashMap<String, String> paid = MyOrderActivityTest.orders("4").get(0);
		assertEquals(pay.getStringExtra("orderid"), paid.get("orderid"));
		assertEquals("1", paid.get("state"));
	}

	@Test
	public void anOrderNeedsAQuantityAndAnAddress() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, product("校园学生卡", "168.00")).setup().get();
		drain(a);
		((EditText) a.findViewById(R.id.et_address)).setText("");
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_nums)).setText("1");
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Picks the product at the shop's grid position, orders the number to the address; the payment screen it opens. */
	private static Intent order(int position, String nums, String address) throws Exception {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		final GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		AppSession.waitUntil("the products", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
		Intent product = shadowOf(shop).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), product.getComponent().getClassName());
		return submit(product, nums, address);
	}

	/** Orders the number of the product of the intent (as the shop hands it on) to the address; the payment screen it opens. */
	static Intent submit(Intent product, String nums, String address) throws Exception {
		final OrderActivity order = Robolectric.buildActivity(OrderActivity.class, product).setup().get();
		drain(order);
		((EditText) order.findViewById(R.id.et_nums)).setText(nums);
		((EditText) order.findViewById(R.id.et_address)).setText(address);
		order.findViewById(R.id.btn_buy).performClick();
		AppSession.waitUntil("the order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(order).peekNextStartedActivity() != null;
			}
		});
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		return shadowOf(order).getNextStartedActivity();
	}

	/** A product as the shop hands it on to the order screen. */
	static Intent product(String title, String price) {
		return new Intent().putExtra("title", title).putExtra("content", "").putExtra("color", "白色").putExtra("price", price)
				.putExtra("types", "");
	}

	/** Drops the screens started before (the home the login opened). */
	static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}
