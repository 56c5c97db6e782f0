package com.jf.component.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MxCalenderTest {

	@Test
	public void aPickedDayGoesBackAsSeldate() {
		MxCalender calender = Robolectric.buildActivity(MxCalender.class).setup().get();
		// The calendar counts months from 0.
		calender.returnDate(2024, 1, 5);
		ShadowActivity shadow = shadowOf(calender);
		assertEquals(365, shadow.getResultCode());
		assertEquals("2024-02-05", shadow.getResultIntent().getStringExtra("seldate"));
		assertTrue(calender.isFinishing());
	}
}
