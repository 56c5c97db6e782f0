package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.service.City;
import com.norneren.client.service.CityBean;

/** The shared area picker: a province, then a city of it, from the app's own city database. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

	@Test
	public void aParentPicksAProvinceThenACity() throws Exception {
		Activity provinces = Robolectric.buildActivity(ProvinceActivity.class, new Intent()).setup().get();
		ListView list = rows(provinces, R.id.screens_listview, "广东省");
		shadowOf(list).performItemClick(position(list, "广东省"));
		assertEquals(105, shadowOf(provinces).getResultCode());
		Intent picked = shadowOf(provinces).getResultIntent();
		assertEquals("440000", picked.getStringExtra("pid"));

		Intent cityPicker = new Intent().putExtra("pid", picked.getStringExtra("pid"));
		Activity cities = Robolectric.buildActivity(CityActivity.class, cityPicker).setup().get();
		ListView cityList = rows(cities, R.id.province_listview, "深圳市");
		shadowOf(cityList).performItemClick(position(cityList, "深圳市"));
		assertEquals(107, shadowOf(cities).getResultCode());
		assertEquals("440300", shadowOf(cities).getResultIntent().getStringExtra("cid"));
	}

	private static ListView rows(Activity a, int id, final String name) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		AppSession.waitUntil(name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && position(list, name) >= 0;
			}
		});
		return list;
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			String shown = o instanceof City ? ((City) o).getFname() : o instanceof CityBean ? ((CityBean) o).getCname() : null;
			if (name.equals(shown)) {
				return i;
			}
		}
		return -1;
	}
}
