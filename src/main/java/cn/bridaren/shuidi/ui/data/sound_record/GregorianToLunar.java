package cn.bridaren.shuidi.ui.data.sound_record;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * Converts a Gregorian date to the Chinese lunar calendar and names the zodiac animal (shengxiao)
 * of its lunar year: a date before the lunar new year belongs to the previous year's animal.
 */
public class GregorianToLunar {

    private static final String[] kAnimals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /** Year within the 60-year cycle, 1 (jiazi, a rat year) to 60; 0 before e2c has run. */
    private int cycleYear;

    /**
     * Each call replaces the previous result.
     */
    public void e2c(Date date) throws Exception {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.setTime(date);
        cycleYear = calendar.get(ChineseCalendar.YEAR);
    }

    public String getSX() {
        // Before e2c has run there is no year, so no animal is named.
        if (cycleYear == 0)
            return "";
        // Cycle year 1 gives index 0 and 13 gives index 0 again; year 60 gives index 11, the last
        // animal.
        return kAnimals[(cycleYear - 1) % 12];
    }
}
