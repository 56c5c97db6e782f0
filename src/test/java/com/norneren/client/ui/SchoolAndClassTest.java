package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

/** Choosing a school of a district and a class of the school, and adding a class the school lacks. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndClassTest {

	@Before
	public void logIn() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
	}

	private static void finished(final Activity a) throws Exception {
		AppSession.waitUntil("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void aParentChoosesASchoolOfTheDistrict() throws Exception {
		Intent intent = new Intent(AppSession.app(), SchoolActivity.class).putExtra("did", "440305").putExtra("dname", "南山区");
		SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class, intent).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.province_listview);
		assertEquals(2, ListRows.atLeast(list, 2).getCount());
		assertEquals("深圳市南山区实验小学", ListRows.text(list, 0, R.id.address_name));
		list.performItemClick(null, 0, 0);
		assertEquals(4, shadowOf(schools).getResultCode());
		assertEquals("3", shadowOf(schools).getResultIntent().getStringExtra("sid"));
	}

	@Test
	public void aParentAddsTheMissingClassOnceAndChoosesIt() throws Exception {
		Intent intent = new Intent(AppSession.app(), ClassesActivity.class).putExtra("sid", "5").putExtra("sname", "深圳市福田区荔园小学");
		ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
		ListView list = (ListView) classes.findViewById(R.id.province_listview);
		assertEquals(1, ListRows.atLeast(list, 1).getCount());
		classes.findViewById(R.id.class_add).performClick();
		Intent add = shadowOf(classes).getNextStartedActivity();
		final AddClassActivity form = Robolectric.buildActivity(AddClassActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.class_add_name)).setText("二年级三班");
		form.findViewById(R.id.class_save).performClick();
		AppSession.waitUntil("the new class", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(form).getResultCode() == 1;
			}
		});
		shadowOf(classes).receiveResult(add, 1, shadowOf(form).getResultIntent());
		assertEquals("二年级三班", ListRows.text(list, 1, R.id.address_name));
		list.performItemClick(null, 1, 1);
		assertEquals(5, shadowOf(classes).getResultCode());
		assertEquals("二年级三班", shadowOf(classes).getResultIntent().getStringExtra("clname"));

		AddClassActivity again = Robolectric.buildActivity(AddClassActivity.class, add).setup().get();
		((EditText) again.findViewById(R.id.class_add_name)).setText("二年级三班");
		again.findViewById(R.id.class_save).performClick();
		finished(again);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
