/*
 * Checks that GregorianToLunar reports the Chinese zodiac sign of a date's lunar year, using dates
 * on both sides of a lunar new year.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GregorianToLunarTest {

    /**
     * Months are 1-based here and converted to Calendar's 0-based field; clear() drops every other
     * field, and noon keeps the local time away from midnight.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth, 12, 0);
        return c.getTime();
    }

    /**
     * e2c() converts the date into the converter's lunar fields, and getSX() then returns the
     * zodiac sign of that lunar year.
     */
    private static String zodiacOf(Date date) throws Exception {
        GregorianToLunar lunar = new GregorianToLunar();
        lunar.e2c(date);
        return lunar.getSX();
    }

    @Test
    public void zodiacChangesAtTheLunarNewYearNotOnJanuaryFirst() throws Exception {
        // The lunar year 2020 (a rat year) began on 25 January 2020.
        assertEquals("猪", zodiacOf(day(2020, 1, 24)));
        assertEquals("鼠", zodiacOf(day(2020, 1, 25)));
        // 1 June 2012 falls well after that year's lunar new year, inside the dragon year.
        assertEquals("龙", zodiacOf(day(2012, 6, 1)));
    }
}
