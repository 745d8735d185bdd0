/*
 * Date and time helpers: a calendar difference between two instants in years, months and days, day
 * boundaries in the default zone, and date strings with a chosen separator or in Chinese form. The
 * day-boundary methods use only the zone's raw offset, so daylight saving is not applied there.
 */
package cn.cydevex.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * 86,400,000 fits in an int, so the int product does not overflow.
	 */
	private static final long kDayMillis = 1000 * 3600 * 24;

	/**
	 * Captured once at class load and used by dayBeginningOf and millisOfDay.
	 */
	public static final TimeZone sDefaultTimeZone = TimeZone.getDefault();

	public static class DateInterval {
		public int _year;
		public int _month;
		public int _day;
	}
	
	public static DateInterval dateIntervalBetween(long older, long newer) {
		if (older > newer)
			return dateIntervalBetween(newer, older);

		DateInterval interval = new DateInterval();

		Time older_time = new Time();
		older_time.set(older);
		Time newer_time = new Time();
		newer_time.set(newer);

		if (newer_time.monthDay >= older_time.monthDay) {
			interval._day = newer_time.monthDay - older_time.monthDay;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(newer);
			int maxDays = calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH);

			// newer_time 对应的日期不是一个月的最后一天
			if (newer_time.monthDay < maxDays) {
				// Example: Jan 20 to Mar 10 looks back to February (28 days), so 28-20=8 and
				// _day=18; month drops to 1, giving _month=1.
				calendar.add(Calendar.MONTH, -1);
				int old_month_days = calendar.getActualMaximum(
						Calendar.DAY_OF_MONTH) - older_time.monthDay;
				if (old_month_days > 0) {
					interval._day = newer_time.monthDay + old_month_days;
				} else {
					interval._day = newer_time.monthDay;
				}

				// 借用了上个月的天数
				newer_time.month--;
			}
		}

		interval._month = newer_time.month - older_time.month;
		interval._year = newer_time.year - older_time.year;
		// Borrow a year, e.g. Nov to Feb gives 1-10=-9, plus 12 = 3 months.
		if (interval._month < 0) {
			interval._month += 12;
			interval._year--;
		}

		return interval;
	}

	public static long dayBeginningOf(long millis) {
		int offset = sDefaultTimeZone.getRawOffset();
		// Shift into local time, drop the partial day, then shift back: at +8h each local day
		// starts at 16:00 UTC the previous day.
		return (millis + offset) / kDayMillis * kDayMillis - offset;
	}

	public static int millisOfDay(long millis) {
		int offset = sDefaultTimeZone.getRawOffset();
		// Adding kDayMillis keeps the sum positive for a negative offset: millis 0 at -5h gives
		// 19h.
		return (int) ((millis % kDayMillis + offset + kDayMillis) % kDayMillis);
	}

	public static boolean isSameDay(long l, long r) {
		return dayBeginningOf(l) == dayBeginningOf(r);
	}

	public static String formateDate(Calendar c) {
		int Y = c.get(Calendar.YEAR);
		int M = c.get(Calendar.MONTH);
		int D = c.get(Calendar.DAY_OF_MONTH);

		return Y + "年" + (M + 1) + "月" + D + "日";
	}
	
	public static String getDateStr(long t, String splitStr) {
		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		sb.append(y).append(splitStr);
		sb.append(m).append(splitStr);
		sb.append(d);
		
		return sb.toString();
	}

	public static String getDateAndHolidayStr(long t) {
		StringBuilder sb = new StringBuilder();
		long curTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curTime);
		int cy = c.get(Calendar.YEAR);
		
		c.setTimeInMillis(t);
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		if (cy != y) {
			sb.append(y).append("年");
		}
		
		if (d == 1 && m == 1) {
			sb.append("元旦");
		} else if (d == 1 && m == 5) {
			sb.append("劳动节");
		} else if (d == 1 && m == 6) {
			sb.append("儿童节");
		} else if (d == 1 && m == 10) {
			sb.append("国庆节");
		} else if (d == 25 && m == 12) {
			sb.append("圣诞节");
		} else {
			sb.append(m).append("月").append(d).append("日");
		}
		
		return sb.toString();
	}
}
