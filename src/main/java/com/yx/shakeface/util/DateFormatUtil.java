/*
 * Formats millisecond timestamps as text in the device's default time zone.
 */
package com.yx.shakeface.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    public static String formatMonthDayTime(long timeLong) {
        Date date = new Date(timeLong);
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(date);

        // Month and day are unpadded, while hours and minutes always have two digits.
        return new SimpleDateFormat("M/d").format(date) + " " + new SimpleDateFormat("HH:mm").format(date);
    }

    public static String formatFullDateTime(long timeLong) {
        Date date = new Date(timeLong);
        // HH is the 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

}
