/*
 * Turns two timestamps into localized text for a baby's age or an elapsed time, taking every unit
 * word from string resources through the BaseApplication instance. getTimeDifference does plain
 * day arithmetic itself. The year, month and full-age methods hand the calendar split to
 * TimeUtil.dateIntervalBetween and only choose which resource and numbers to show. The first three
 * methods take milliseconds, while getTime takes seconds and scales them first.
 */
package cn.bridaren.shuidi.utils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;

/**
 * 宝宝年月日时差工具类
 */

public class BabyTimeUtils {
    /**
     * Milliseconds in 24 hours, used to turn a millisecond gap into whole days.
     */
    private static final long kOneDay = 86400000L;
    /**
     * A count of days, not milliseconds: it is compared with and divides the day count, so a year
     * here is always 365 days.
     */
    private static final long kOneYear = 365L;

    public static String getTimeDifference(long newTime,long oldTime) {
        String c = "";
        // Integer division drops partial days; if newTime is earlier, the result is negative and
        // lands in the day-only branch below.
        long Day = (newTime - oldTime) / kOneDay;
        if (Day < kOneYear) {
            c += Day + BaseApplication.getInstances().getString(R.string.day);
        } else {
            // Example: 400 days gives year 1 and days 35, shown as 1, the year text, 35, then the
            // day text.
            int days = (int) (Day % kOneYear);
            int year = (int) (Day / kOneYear);
            c += year + BaseApplication.getInstances().getString(R.string.year) + days + BaseApplication.getInstances().getString(R.string.day);
        }
        return c;
    }


    public static String getTimeDifferenceYear(long newTime, long oldTime) {
        String c = "";
        // A moment before birth and the birth moment itself get fixed texts, so the interval is
        // only computed for a positive gap.
        if (newTime < oldTime) {
            c = BaseApplication.getInstances().getString(R.string.before_born);
        } else if (newTime == oldTime) {
            c = BaseApplication.getInstances().getString(R.string.born_day);
        } else {
            TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(newTime, oldTime);
            int year = interval._year;
            // year_to_date is filled with the completed years and the next one, so an interval of
            // 2 years passes 2 and 3.
            c = BaseApplication.getInstances().getString(R.string.year_to_date, year, year + 1);
        }
        return c;
    }

    public static String getTimeDifferenceMonth(long newTime, long oldTime) {
        String c = "";
        if (newTime < oldTime) {
            c = BaseApplication.getInstances().getString(R.string.before_born);
        } else if (newTime == oldTime) {
            c = BaseApplication.getInstances().getString(R.string.born_day);
        } else {
            TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(newTime, oldTime);
            c = BaseApplication.getInstances().getString(R.string.year_month_date, interval._year, interval._month);
        }
        return c;
    }

    //获取宝宝年龄
    public static String getTime(long timeInMilli, long _basicInfoBirthday) {
        // Both inputs arrive in seconds. A time of 0 is checked after scaling and means there is
        // nothing to date, so no_group_photo is shown.
        long time_ms = timeInMilli * 1000;
        long _basicInfo_birthday_ms = _basicInfoBirthday * 1000;
        String birthday;
        if (time_ms == 0L) {
            birthday = BaseApplication.getInstances().getString(R.string.no_group_photo);
        } else {
            if (time_ms < _basicInfo_birthday_ms) {
                birthday = BaseApplication.getInstances().getString(R.string.before_born);
            } else {
                // Whole days since birth pick two milestone texts before any calendar split: 30
                // days shows full_month and 99 days shows day_of_100. For example, birthday 0 and
                // time 2592000 seconds give 30.
                long len = (time_ms - _basicInfo_birthday_ms) / kOneDay;
                if (len == 30) {
                    birthday = BaseApplication.getInstances().getString(R.string.full_month);
                } else if (len == 99) {
                    birthday = BaseApplication.getInstances().getString(R.string.day_of_100);
                } else {
                    TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(time_ms, _basicInfo_birthday_ms);
                    StringBuilder sb = new StringBuilder();
                    // An interval with no months and no days falls on a birthday: the numbered
                    // th_birthday text when years are positive, born_day when years are zero.
                    if (interval._month == 0 && interval._day == 0) {
                        if (interval._year > 0) {
                            sb.append(interval._year).append(BaseApplication.getInstances().getString(R.string.th_birthday));
                        } else {
                            sb.append(BaseApplication.getInstances().getString(R.string.born_day));
                        }
                    } else {
                        if (interval._year > 0) {
                            sb.append(interval._year).append(BaseApplication.getInstances().getString(R.string.years_old));
                            if (interval._month != 0) {
                                sb.append(interval._month).append(BaseApplication.getInstances().getString(R.string.month_old));
                            }
                        } else {
                            // Under one year the month count is shown when it is nonzero;
                            // otherwise the_first_bith text comes before the day count.
                            if (interval._month != 0) {
                                sb.append(interval._month).append(BaseApplication.getInstances().getString(R.string.month_old));
                            }
                            if (interval._month == 0) {
                                sb.append(BaseApplication.getInstances().getString(R.string.the_first_bith));
                            }
                        }
                        // With no years and no months the day is shown one-based, so 0 years, 0
                        // months, 10 days appends 11 and the day text; otherwise a zero day is
                        // left out.
                        if (interval._year == 0 && interval._month == 0) {
                            sb.append(interval._day + 1).append(BaseApplication.getInstances().getString(R.string.day));
                        } else if (interval._day > 0) {
                            sb.append(interval._day).append(BaseApplication.getInstances().getString(R.string.day));
                        }
                    }
                    birthday = sb.toString();
                }
            }
        }
        return birthday;
    }
}
