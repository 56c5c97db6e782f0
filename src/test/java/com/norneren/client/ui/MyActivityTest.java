package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.view.ViewGroup;
import android.widget.EditText;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@Test
	public void aParentEditsTheProfileWithALabelAndItIsKept() throws Exception {
		AppSession.login("13700137000", "111111");
		final MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppSession.waitUntil("the label list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ReflectionHelpers.<ArrayList<?>>getField(my, "labelList").isEmpty();
			}
		});
		((EditText) my.findViewById(R.id.my_et_sinature)).setText("每天读书");
		my.findViewById(R.id.my_tv_label).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
		MyLableActivity labels = Robolectric.buildActivity(MyLableActivity.class, pick.intent).setup().get();
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) labels.findViewById(R.id.show_label_linear)).getChildAt(0);
		firstRow.getChildAt(1).performClick();
		labels.findViewById(R.id.save).performClick();
		shadowOf(my).receiveResult(pick.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		my.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the saved profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return my.getString(R.string.save_information_successfully).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		AppSession.login("13700137000", "111111");
		assertEquals("每天读书", AppSession.app().getMy().getPersign());
		assertEquals("兴趣培养", AppSession.app().getMy().getLabelBeans().get(0).labelname);
	}
}
