package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.client.ui.GrowupLogPersonalActivity;
import cc.leme.jf.client.ui.MySchoolActivity;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/** The student card of the current child, opened from the parent's own growth page. */
@RunWith(RobolectricTestRunner.class)
public class ModifyDeputyActivityTest {

	@Test
	public void aParentEditsTheStudentCardAndItIsKept() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ModifyDeputyActivity card = open();
		((EditText) card.findViewById(R.id.deputy_number)).setText("20210399");
		card.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the saved card", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "保存信息成功".equals(ShadowToast.getTextOfLatestToast()) && card.isFinishing();
			}
		});
		assertEquals(3, shadowOf(card).getResultCode());
		assertEquals("20210399", ((EditText) open().findViewById(R.id.deputy_number)).getText().toString());
	}

	/** Opens the card from the school hub's growth log, by the parent's own photo, and waits for it to load. */
	private static ModifyDeputyActivity open() throws Exception {
		MySchoolActivity hub = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
		hub.findViewById(R.id.growuplog).performClick();
		GrowupLogPersonalActivity page = Robolectric.buildActivity(GrowupLogPersonalActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.myphoto).performClick();
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		final ModifyDeputyActivity card = Robolectric.buildActivity(ModifyDeputyActivity.class, intent).setup().get();
		AppSession.waitUntil("the student card", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "李小明".equals(((EditText) card.findViewById(R.id.deputy_name)).getText().toString());
			}
		});
		assertTrue(card.findViewById(R.id.save).isShown());
		return card;
	}
}
