package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MoreWallectActivityTest {

	@Test
	public void aParentWithdrawsFromTheWallet() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		double before = Double.parseDouble(balance());
		WallectGetActivity get = withdraw(R.id.btn_one, "wangfang@example.com", "王芳");
		waitForToast("提现成功，提现金额将在一天内到账！");
		assertTrue(get.isFinishing());
		assertEquals(before - 20, Double.parseDouble(balance()), 0.001);
	}

	@Test
	public void aWithdrawalNeedsTheAccountAndTheMoney() throws Exception {
		AppSession.login("13700137000", "111111");
		WallectGetActivity get = withdraw(R.id.btn_third, "", "陈静");
		assertEquals("请输入支付宝帐号", ShadowToast.getTextOfLatestToast());
		((EditText) get.findViewById(R.id.et_account)).setText("chenjing@example.com");
		((EditText) get.findViewById(R.id.et_account_again)).setText("chenjing@example.com");
		get.findViewById(R.id.btn_finish).performClick();
		waitForToast("钱包金额不足！");
		assertFalse(get.isFinishing());
	}

	@Test
	public void anInviteCodeGivesBothARedPacketOnce() throws Exception {
		AppSession.login("13700137000", "111111");
		InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		enter(invite, "260478");
		waitForToast("不能填写自己的邀请码！");
		enter(invite, "999999");
		waitForToast("邀请码不存在！");
		assertFalse(invite.findViewById(R.id.tv_invite_success).isShown());
		enter(invite, "735106");
		AppSession.waitUntil("the red packet", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof RedPacketDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog packet = ShadowDialog.getLatestDialog();
		assertFalse(packet.findViewById(R.id.btn_open).isShown());
		assertTrue(packet.findViewById(R.id.btn_get).isShown());
		packet.findViewById(R.id.btn_get).performClick();
		assertTrue(packet.isShowing());
		assertEquals("5.00元", ((TextView) packet.findViewById(R.id.tv_money)).getText().toString());
		assertTrue(packet.findViewById(R.id.btn_open).isShown());
		packet.findViewById(R.id.btn_open).performClick();
		assertEquals(MoreWallectActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5.00", balance());

		AppSession.login("13900139000", "654321");
		assertEquals("5.00", balance());
		InviteCodeActivity inviter = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		final ListView invited = ((PullToRefreshListView) inviter.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the invited", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return invited.getAdapter() != null && invited.getAdapter().getCount() > invited.getHeaderViewsCount();
			}
		});
		assertTrue(inviter.findViewById(R.id.tv_invite_success).isShown());
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) invited.getAdapter().getItem(invited.getHeaderViewsCount());
		assertEquals("陈静", row.get("username"));
	}

	private static void enter(InviteCodeActivity invite, String code) {
		((EditText) invite.findViewById(R.id.et_invite_code)).setText(code);
		invite.findViewById(R.id.btn_invite).performClick();
	}

	/** The balance the wallet screen shows, in yuan. */
	private static String balance() throws Exception {
		MoreWallectActivity w = Robolectric.buildActivity(MoreWallectActivity.class).setup().get();
		final TextView money = (TextView) w.findViewById(R.id.tv_money);
		AppSession.waitUntil("the balance", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return money.getText().toString().contains(" ");
			}
		});
		return money.getText().toString().split(" ")[0];
	}

	private static WallectGetActivity withdraw(int amount, String account, String name) {
		WallectGetActivity get = Robolectric.buildActivity(WallectGetActivity.class).setup().get();
		get.findViewById(amount).performClick();
		((EditText) get.findViewById(R.id.et_account)).setText(account);
		((EditText) get.findViewById(R.id.et_account_again)).setText(account);
		((EditText) get.findViewById(R.id.et_name)).setText(name);
		get.findViewById(R.id.btn_finish).performClick();
		return get;
	}

	static void waitForToast(final String text) throws Exception {
		AppSession.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
