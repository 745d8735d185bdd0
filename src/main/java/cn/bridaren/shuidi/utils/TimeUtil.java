/*
 * Converts millisecond timestamps into calendar facts and display strings in the device's default
 * time zone. Day equality comes in two forms: isSameDate compares Calendar fields, while isSameDay
 * compares day starts computed from the zone's raw offset, which leaves out daylight saving.
 * dateIntervalBetween splits the gap between two instants into years, months and days, and
 * getTimeIntervalUpToNow turns the gap to now into one "N units ago" string. The text-producing
 * methods read string resources through BaseApplication.getInstances(), so that instance must
 * exist before they run.
 */
package cn.bridaren.shuidi.utils;

import android.text.format.Time;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * Captured once when the class loads, so a later zone change on the device does not affect
	 * dayBeginningOf or millisOfDay.
	 */
	public final static TimeZone sDefaultTimeZone = TimeZone.getDefault();
	/**
	 * 86,400,000 ms.
	 */
	private final static long kDayMillis = 24 * 60 * 60 * 1000;

    /**
     * Calendar applies the default zone including daylight saving, so the result can differ from
     * isSameDay near offset changes.
     */
    public static boolean isSameDate(long date1,long date2){
        //判断是否是一天，传递的参数为毫秒级时间戳
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDay = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return isSameDay;
    }

    /**
     * 获取两个日期之间的间隔;
     */
    public static DateInterval dateIntervalBetween(long date1, long date2) {
        // Swapping the arguments makes the result the same for either order; the rest relies on
        // date1 <= date2.
        if (date1 > date2) {
            return dateIntervalBetween(date2, date1);
        } else {
            DateInterval dateInterval = new DateInterval();
            Time t1 = new Time();
            t1.set(date1);
            Time t2 = new Time();
            t2.set(date2);

            // Time.month is 0-based and Time.year is the full year, so plain subtraction of the
            // fields works.
            if (t2.monthDay >= t1.monthDay) {
                dateInterval._day = t2.monthDay - t1.monthDay;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date2);
                // When t2 falls on the last day of its month, this branch is skipped: _day stays 0
                // and no month is borrowed.
                if (t2.monthDay < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    calendar.add(Calendar.MONTH, -1);
                    int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int dd = dayOfMonth - t1.monthDay;
                    // A non-positive dd happens when t1's day is at or past the length of the
                    // month before t2, e.g. Jan 31 to Mar 15 in a non-leap year gives dd = 28 - 31
                    // = -3, so _day = 15.
                    if (dd > 0) {
                        dateInterval._day = t2.monthDay + dd;
                    } else {
                        dateInterval._day = t2.monthDay;
                    }
                    
                    t2.month--;
                }
            }
            dateInterval._month = t2.month - t1.month;
            dateInterval._year = t2.year - t1.year;
            // Borrowing a year: in the Dec 20 to Jan 5 example, _month = -1 - 11 = -12 becomes 0
            // and _year = 1 - 1 = 0, giving 0 years, 0 months, 16 days.
            if (dateInterval._month < 0) {
                dateInterval._month += 12;
                dateInterval._year--;
            }
            return dateInterval;
        }
    }

	/**
	 * Shifts into local time by the raw offset, truncates to a multiple of a day by integer
	 * division, then shifts back. Example for UTC+8 (offset 28,800,000): local midnight comes out
	 * as a UTC instant ending at 16:00. The division rounds down only when time_ms + rawOffset is
	 * non-negative.
	 */
	public static long dayBeginningOf(long time_ms) {
		int rawOffset = sDefaultTimeZone.getRawOffset();
		return (time_ms + rawOffset) / kDayMillis * kDayMillis - rawOffset;
	}

	/**
	 * Example for UTC+8 with time_ms = 0: (0 + 28,800,000 + 86,400,000) % 86,400,000 = 28,800,000,
	 * that is 08:00.
	 */
	public static int millisOfDay(long time_ms) {
		int rawOffset = sDefaultTimeZone.getRawOffset();
		// Adding a full day with the offset after the first modulo keeps the value non-negative
		// for negative offsets, as long as time_ms is itself non-negative.
		return (int) ((time_ms % kDayMillis + rawOffset + kDayMillis) % kDayMillis);
	}

	public static boolean isSameDay(long time1, long time2) {
		return dayBeginningOf(time1) == dayBeginningOf(time2);
	}

    /** 判断是否同一个月 */
    public static boolean isSameYearAndMonth(long time1, long time2){
        String time1Str = getYearAndMonthStr(time1,".");
        String time2Str = getYearAndMonthStr(time2,".");
        return time1Str.equals(time2Str);
    }

    public static String formateDate(Calendar c) {
        // The pattern comes from the time_ymd_format resource.
        return formateDate(c, BaseApplication.getInstances().getString(R.string.time_ymd_format));
    }
    
    public static String formateDate(Calendar c, String timeFormat) {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads;
        // it uses the default locale and zone.
        SimpleDateFormat sf = new SimpleDateFormat(timeFormat);
        return sf.format(c.getTime());
    }
    
    /** 格式化日期 */
    public static String formatDate(long time, String timeFormat) {
        SimpleDateFormat sf = new SimpleDateFormat(timeFormat);
        return sf.format(time);
    }

    /** 根据指定的间隔字符串,将毫秒时间转化成日期字符串 */
    public static String getDateStr(long t,String splitStr){
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1. Fields are not zero-padded, so Mar 5 2021 with
        // "-" gives "2021-3-5".
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        sb.append(year).append(splitStr).append(month).append(splitStr).append(day);
        return sb.toString();
    }

    /** 根据指定的间隔字符串,将毫秒时间转化为年月字符串 */
    public static String getYearAndMonthStr(long t, String splitStr) {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        sb.append(year).append(splitStr).append(month);
        return sb.toString();
    }

    /** 根据传入的日期字符串和格式,返回从1970/01/01起的毫秒值 */
    public static long getTimeFromeYearMonthDay(String time,String format) throws ParseException {
        // Parsing uses the default zone. parse throws ParseException when the start of the text
        // does not match the format.
        SimpleDateFormat sd = new SimpleDateFormat(format);
        Date date = sd.parse(time);
        return date.getTime();
    }

    /** 获取和此刻距离的间隔 */
    public static String getTimeIntervalUpToNow(long time_ms){
        StringBuffer sb = new StringBuffer();
        long currentTimeMillis = System.currentTimeMillis();
        long diff = currentTimeMillis - time_ms;
        // Thresholds are 365, 30 and 7 days, then 1 day and 1 hour; each test is strictly greater,
        // and each division truncates. Example: 45 days gives 45 / 30 = 1 month; exactly 7 days
        // fails the week test and shows 7 days.
        if(diff > 31536000000L ){
            sb.append(diff / 31536000000L);
            sb.append(BaseApplication.getInstances().getString(R.string.year_ago));
        }else if(diff > 2592000000L ){
            sb.append(diff / 2592000000L);
            sb.append(BaseApplication.getInstances().getString(R.string.month_ago));
        }else if(diff > 604800000L){
            sb.append(diff / 604800000L);
            sb.append(BaseApplication.getInstances().getString(R.string.week_ago));
        }else if(diff > kDayMillis){
            sb.append(diff / kDayMillis);
            sb.append(BaseApplication.getInstances().getString(R.string.day_ago));
        }else if(diff > 3600000L){
            sb.append(diff / 3600000L);
            sb.append(BaseApplication.getInstances().getString(R.string.hour_ago));
        }else{
            long interval = diff / 60000L;
            // A gap under one minute, including a future time less than a minute ahead, shows as 1
            // minute; larger future gaps give a negative count.
            if(interval == 0)
                interval = 1;
            sb.append(interval);
            sb.append(BaseApplication.getInstances().getString(R.string.minute_ago));
        }
        return sb.toString();
    }

    /** 获取带节日的日期字符串 */
    public static String getDateAndHolidayStr(long t){
        StringBuilder sb = new StringBuilder();
        long curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(curTime);
        int curYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(t);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The year prefix appears only when t's year differs from the current year.
        if(curYear != year){
            sb.append(year).append(BaseApplication.getInstances().getString(R.string.year));
        }
        // These five fixed month/day pairs replace the month-and-day text with a holiday name.
        // Example: Oct 1 2019 viewed in a later year gives the year "2019", the year resource and
        // then the national_day resource.
        if(day == 1 && month == 1){
            sb.append(BaseApplication.getInstances().getString(R.string.new_year_day));
        }else if(day ==1 && month == 5){
            sb.append(BaseApplication.getInstances().getString(R.string.may_day));
        }else if(day ==1 && month == 6){
            sb.append(BaseApplication.getInstances().getString(R.string.children_day));
        }else if(day ==1 && month == 10){
            sb.append(BaseApplication.getInstances().getString(R.string.national_day));
        }else if(day ==25 && month == 12){
            sb.append(BaseApplication.getInstances().getString(R.string.christmas_day));
        }else{
            sb.append(month).append(BaseApplication.getInstances().getString(R.string.month)).append(day).append(BaseApplication.getInstances().getString(R.string.daily));
        }
        
        return sb.toString();
    }

    /**
     * Result of dateIntervalBetween; after the borrow steps, _month falls in 0 to 11.
     */
    public static class DateInterval {
        public int _year;

        public int _month;

        public int _day;
    }
}
