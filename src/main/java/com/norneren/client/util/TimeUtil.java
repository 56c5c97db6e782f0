/*
 * Converts between date strings, Date, Calendar and millisecond values with SimpleDateFormat in
 * the China locale, and builds relative labels such as minutes ago or the day words below. Parsing
 * goes through getDate, which falls back to the current time on failure, so the parsing methods
 * never get null. The substring helpers instead assume text already laid out as DefaultFormat.
 */
package com.norneren.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Indexed by a day offset: DAYS by 0, 1 and 2 for today onward, and DAYS_2 by offset + 2 for
	 * -2 and -1.
	 */
	private static String[] DAYS = { "今天", "明天", "后天" };
	private static String[] DAYS_2 = { "前天", "昨天" };
	/**
	 * Starts at Monday, while Calendar.DAY_OF_WEEK gives Sunday 1 and Monday 2, so callers
	 * subtract 2 and send Sunday's -1 to index 6.
	 */
	private static String[] WEEKS = { "一", "二", "三", "四", "五", "六", "日" };

	public static String DefaultFormat = "yyyy-MM-dd HH:mm:ss";

	public static String getHm(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
		return format.format(new Date(time));
	}

	public static String getHowLongDaysTime(String formatedString) {
		long mills = getCalendar(formatedString).getTimeInMillis();
		long curMills = Calendar.getInstance().getTimeInMillis();
		String s = null;
		long value = curMills - mills;
		// Elapsed time is bucketed with integer division: 5,400,000 ms (90 minutes) passes the
		// minute bucket and yields 1 hour. A future time gives a negative value and lands in this
		// first bucket, as does an unparseable string, since getDate then returns now.
		if (value < 60 * 1000) {
			s = "刚刚";
		} else if (value < 60 * 60 * 1000) {
			int i = (int) (value / (60 * 1000));
			s = i + "分钟前";
		} else if (value < 24 * 60 * 60 * 1000) {
			int i = (int) (value / (60 * 60 * 1000));
			s = i + "小时前";
		} else if (value < 7 * 24 * 60 * 60 * 1000) {
			int i = (int) (value / (24 * 60 * 60 * 1000));
			s = i + "天前";
		} else {
			s = getMdHm(formatedString);
		}
		return s;
	}

	/**
	 * Fixed slices of DefaultFormat text: 11..16 is HH:mm, 0..11 is the date plus its trailing
	 * space, and 5..16 is MM-dd HH:mm. Shorter input throws StringIndexOutOfBoundsException.
	 */
	public static String getHm(String formatedString) {
		return formatedString.substring(11, 16);
	}
	public static String getYMD(String formatedString) {
		return formatedString.substring(0, 11);
	}

	public static String getMdHm(String formatedString) {
		return formatedString.substring(5, 16);
	}

	public static String getMd(String formatedString) {
		return formatedString.substring(5, 10);
	}

	/**
	 * Any exception from parsing, including one from a null string, is printed, and the current
	 * time is returned instead.
	 */
	public static Date getDate(String format, String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date date;
		try {
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	public static Date getDate(String str) {
		return getDate(DefaultFormat, str);
	}

	public static String getString(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}
	public static String getString(String format, long mills) {
		Date date = new Date(mills);
		return getString(format, date);
	}

	public static String getString(Date date) {
		return getString(DefaultFormat, date);
	}
	public static String getString(long mills) {
		return getString(DefaultFormat, mills);
	}

	public static String getString(Calendar calendar) {
		return getString(calendar.getTime());
	}

	public static String getString(String format, Calendar calendar) {
		return getString(format, calendar.getTime());
	}

	/**
	 * Reformats text from pattern before to pattern after through getDate, so bad input renders as
	 * the current time.
	 */
	public static String getString(String before, String after,
			String formatString) {
		return getString(after, getDate(before, formatString));
	}

	/**
	 * Counts calendar days from date2 to date1, ignoring time of day. Across years, the earlier
	 * calendar is stepped one year at a time and that year's length is added; day 2 against day
	 * 365 of a previous non-leap year gives 2 - 365 + 365 = 2.
	 */
	public static int getDaysBetween(Date date1, Date date2) {
		Calendar ca1 = getCalendar(date1);
		Calendar ca2 = getCalendar(date2);
		int offset = 0;
		if (ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR)) {
			offset = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
		} else if (ca1.get(Calendar.YEAR) > ca2.get(Calendar.YEAR)) {
			offset = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
			while (ca1.get(Calendar.YEAR) > ca2.get(Calendar.YEAR)) {
				offset += ca2.getActualMaximum(Calendar.DAY_OF_YEAR);
				ca2.add(Calendar.YEAR, 1);
			}
		}
		else {
			offset = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
			while (ca1.get(Calendar.YEAR) < ca2.get(Calendar.YEAR)) {
				offset -= ca1.getActualMaximum(Calendar.DAY_OF_YEAR);
				ca1.add(Calendar.YEAR, 1);
			}
			
		}
		return offset;
	}

	public static int getDaysBetween(String format, String dateString) {
		return getDaysBetween(new Date(), getDate(format, dateString));
	}

	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		return calendar;
	}

	public static Calendar getCalendar(String str) {
		return getCalendar(getDate(str));
	}

	public static Calendar getCalendar(String format, String str) {
		return getCalendar(getDate(format, str));
	}

	public static int getWeekIndex(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int getHour(String str) {
		return getCalendar(str).get(Calendar.HOUR_OF_DAY);
	}

	public static int getHour(String format, String str) {
		return getCalendar(format, str).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(String str) {
		return getCalendar(str).get(Calendar.MINUTE);
	}

	public static int getMinute(String format, String str) {
		return getCalendar(format, str).get(Calendar.MINUTE);
	}

	public static int getWeekIndex(String str) {
		Date date = getDate(str);
		return getWeekIndex(date);
	}

	public static int getWeekIndex(String format, String str) {
		Date date = getDate(format, str);
		return getWeekIndex(date);
	}
	/**
	 * Parses with DefaultFormat; a Sunday gives index 1 - 2 = -1, shown as the last WEEKS entry.
	 */
	public static String getWeekStr(String formatenString,boolean isWeekXQ){
		
		int weekIndex = getWeekIndex(formatenString);
		String format_week;
		if(isWeekXQ){
			format_week = "星期%s";
		}else{
			format_week = "周%s";
		}
		
		 weekIndex -= 2;
		return String.format(format_week, WEEKS[weekIndex < 0 ? 6 : weekIndex]);

	}
	// 当天与目标日期相差不超过2天时直接显示前天，昨天，今天，明天，后天
	public static String getNewDateString(String after, String format_date$week,
			String before, String formatString, boolean isWeekXQ,
			boolean hasWeek, boolean hasTime) {
		// format_date$week needs two %s slots, the day word and then the weekday. The time part is
		// sliced from formatString at 11..16, whatever the before pattern is.
		String format_week;
		if(isWeekXQ){
			format_week = "星期%s";
		}else{
			format_week = "周%s";
		}
		
		// Target minus today, so tomorrow is 1 and picks DAYS[1], while yesterday is -1 and picks
		// DAYS_2[1].
		int offset = getDaysBetween(getDate(before, formatString), new Date());
		String s;

		if (offset >= -2 && offset <= 2) {
			Calendar calendar = Calendar.getInstance();
			// The weekday is today's moved by offset, which for these five offsets matches the
			// target day.
			calendar.add(Calendar.DAY_OF_WEEK, offset);
			int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 2;
			if (weekIndex < 0) {
				weekIndex = 6;
			}
			if (hasWeek && hasTime) {
				s = String.format(format_date$week, offset < 0 ?
						DAYS_2[offset + 2] : DAYS[offset],
						String.format(format_week, WEEKS[weekIndex]))
						+ "  " + getHm(formatString);
			} else if (hasWeek) {
				s = String.format(format_date$week, offset < 0 ?
						DAYS_2[offset + 2] : DAYS[offset],
						String.format(format_week, WEEKS[weekIndex]));
			} else if (hasTime) {
				s = (offset < 0 ? DAYS_2[offset + 2] : DAYS[offset]) + "  "
						+ getHm(formatString);
			} else {
				s = offset < 0 ? DAYS_2[offset + 2] : DAYS[offset];
			}
		} else {
			s = getString(before, after, formatString);
		}
		return s;
	}
}
