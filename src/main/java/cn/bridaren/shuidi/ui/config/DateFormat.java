/*
 * Wraps a Calendar to read the year, day of year, 1-based month and day of month for a millisecond
 * time, and builds a child's age text from two times. instance reuses one shared object and resets
 * its time on every call, so values read from it change after the next call to instance; forTime
 * returns a separate object.
 */
package cn.bridaren.shuidi.ui.config;

import cn.cydevex.util.TimeUtil;

import java.util.Calendar;

public class DateFormat {
    static DateFormat sInstance;

    public static DateFormat instance(final long time) {
        if (sInstance == null) {
            sInstance = new DateFormat();
        }
        sInstance.setTime(time);
        return sInstance;
    }

    public static DateFormat forTime(final long time) {
        DateFormat df = new DateFormat();
        df.setTime(time);
        return df;
    }

    private Calendar c = Calendar.getInstance();

    DateFormat() {
    }

    public int year() {
        return c.get(Calendar.YEAR);
    }

    public int dayOfYear() {
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public int month() {
        // Calendar months start at 0, so January returns 1.
        return c.get(Calendar.MONTH) + 1;
    }

    public int day() {
        return c.get(Calendar.DAY_OF_MONTH);
    }

    private void setTime(final long time) {
        c.setTimeInMillis(time);
    }

    public static String strChildAge(final long birthTime, final long time) {
        StringBuilder sb = new StringBuilder();
        // Years and months are added only when positive, and a day count one above the interval's
        // day field is always added; an interval of 1 year, 0 months and 4 days gives a year part
        // of 1 and a day part of 5, with no month part.
        TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(time, birthTime);
        if (interval._year > 0) {
            sb.append(interval._year);
            sb.append("岁");
        }
        if (interval._month > 0) {
            sb.append(interval._month);
            sb.append("个月");
        }
        sb.append(interval._day + 1);
        sb.append("天");
        return sb.toString();
    }
}
