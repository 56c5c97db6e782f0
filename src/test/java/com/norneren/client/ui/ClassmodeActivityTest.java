package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ClassmodeActivityTest {

	@Test
	public void aParentAddsAClassPeriodAndItIsListed() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ClassmodeActivity mode = Robolectric.buildActivity(ClassmodeActivity.class).setup().get();
		final ListView list = addPeriod(mode);
		AppSession.waitUntil("the new period", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		assertEquals(mode.getString(R.string.mon_to_fri), ((Map<?, ?>) list.getAdapter().getItem(0)).get("callid"));
	}

	/** Opens the add form from the list's footer, takes its defaults and hands them back. */
	static ListView addPeriod(ClassmodeActivity mode) throws Exception {
		final ListView list = (ListView) mode.findViewById(R.id.listview);
		AppSession.waitUntil("the class periods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.findViewById(R.id.add) != null;
			}
		});
		list.findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(mode).getNextStartedActivityForResult();
		AddClassmodeActivity form = Robolectric.buildActivity(AddClassmodeActivity.class, add.intent).setup().get();
		form.findViewById(R.id.screens_ok).performClick();
		shadowOf(mode).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		return list;
	}
}
