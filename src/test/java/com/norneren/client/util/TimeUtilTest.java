package com.norneren.client.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	@Test
	public void agesOfAPostReadAsMinutesHoursAndDays() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -5);
		assertEquals("5分钟前", TimeUtil.getHowLongDaysTime(TimeUtil.getString(c)));
		c.add(Calendar.HOUR_OF_DAY, -3);
		assertEquals("3小时前", TimeUtil.getHowLongDaysTime(TimeUtil.getString(c)));
		c.add(Calendar.DAY_OF_YEAR, -2);
		assertEquals("2天前", TimeUtil.getHowLongDaysTime(TimeUtil.getString(c)));
	}

	@Test
	public void daysBetweenCrossesTheYear() {
		assertEquals(2, TimeUtil.getDaysBetween(TimeUtil.getDate("yyyy-MM-dd", "2025-01-01"),
				TimeUtil.getDate("yyyy-MM-dd", "2024-12-30")));
		assertEquals(-2, TimeUtil.getDaysBetween(TimeUtil.getDate("yyyy-MM-dd", "2024-12-30"),
				TimeUtil.getDate("yyyy-MM-dd", "2025-01-01")));
	}
}
