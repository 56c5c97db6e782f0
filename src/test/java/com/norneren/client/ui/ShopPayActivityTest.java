package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norneren.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pay.PayService;

@RunWith(RobolectricTestRunner.class)
public class ShopPayActivityTest {

	@After
	public void unpay() {
		PayService.setPaidForTest(false);
	}

	private ShopPayActivity payForSignup() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPayActivity.class);
		intent.putExtra(ShopPayActivity.ACTIVITY_PAY, "1");
		intent.putExtra("productname", "Summer camp");
		intent.putExtra("desc", "Name: Li");
		intent.putExtra("amounts", "20.00");
		intent.putExtra("orderid", "A1");
		ShopPayActivity activity = Robolectric.buildActivity(ShopPayActivity.class, intent).setup().get();
		activity.findViewById(R.id.screens_ok).performClick();
		return activity;
	}

	@Test
	public void anUnpaidPaymentLeavesTheOrderUnpaid() {
		ShopPayActivity activity = payForSignup();
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aPaidSignupReturnsResultOneWithTheOrder() {
		PayService.setPaidForTest(true);
		ShopPayActivity activity = payForSignup();
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("A1", shadowOf(activity).getResultIntent().getStringExtra("orderid"));
	}
}
