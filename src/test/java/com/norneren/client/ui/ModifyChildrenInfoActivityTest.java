package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.client.ui.ManageActivity;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ModifyChildrenInfoActivityTest {

	@Test
	public void aParentEditsTheChildsProfileAndItIsKept() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ModifyChildrenInfoActivity edit = open();
		((EditText) edit.findViewById(R.id.et_interest)).setText("足球,游泳");
		edit.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the saved profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, shadowOf(edit).getResultCode());

		ModifyChildrenInfoActivity again = open();
		assertEquals("足球,游泳", ((EditText) again.findViewById(R.id.et_interest)).getText().toString());
	}

	@Test
	public void aProfileWithoutANameIsNotSaved() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		ModifyChildrenInfoActivity edit = open();
		((EditText) edit.findViewById(R.id.deputy_name)).setText("");
		edit.findViewById(R.id.save).performClick();
		assertEquals(edit.getString(R.string.the_name_has_not_written_Oh), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the profile from the device hub, as a parent does, and waits for it to load. */
	private static ModifyChildrenInfoActivity open() throws Exception {
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		manage.findViewById(R.id.modifydepute).performClick();
		Intent intent = shadowOf(manage).getNextStartedActivity();
		final ModifyChildrenInfoActivity edit = Robolectric.buildActivity(ModifyChildrenInfoActivity.class, intent).setup().get();
		AppSession.waitUntil("the child's profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "李小明".equals(((EditText) edit.findViewById(R.id.deputy_name)).getText().toString());
			}
		});
		return edit;
	}
}
