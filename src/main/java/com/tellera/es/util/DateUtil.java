/*
 * Builds the current UTC date as a four-digit month-day string; for example, March 5 gives 0305.
 */
package com.tellera.es.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class DateUtil {

    public static String nowMonthDay() {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        now.setTime(new Date());
        // Calendar months count from zero, so one is added before left-padding to two digits.
        String mon = StringUtils.leftPad(String.valueOf(now.get(Calendar.MONTH) + 1), 2, '0');
        String day = StringUtils.leftPad(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 2, '0');
        return mon + day;
    }
}
