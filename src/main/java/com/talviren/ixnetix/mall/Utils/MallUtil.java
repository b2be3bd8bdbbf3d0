/*
 * Parses timestamp strings in the "yyyy-MM-dd HH:mm:ss" form and turns them into shorter display
 * strings. It also compares two Dates by calendar day or by year in the default time zone. Each
 * format method parses its input again through parseDateTime, so the input must match that pattern
 * or a ParseException reaches the caller.
 */
package com.talviren.ixnetix.mall.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MallUtil {

    /**
     * 解析时间
     */
    public static Date parseDateTime(String time)
            throws Exception {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls or threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // parse(String) reads from the start of the text and does not need to consume all of it,
        // so extra characters after the seconds are ignored.
        return df.parse(time);
    }

    /**
     * 判断日期是否在同一天
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // A null on either side gives false rather than an exception.
        if (date1 == null) {
            return false;
        }

        if (date2 == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date1);

        // Both calendars use the default zone, so two instants one minute apart on either side of
        // local midnight count as different days.
        if (cal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) && cal.get(Calendar.DATE) == dateCal.get(Calendar.DATE)) {
            return true;
        }

        return false;
    }

    /**
     * 格式化时间格式
     */
    public static String formatTodayTime(String time)
            throws Exception {
        Date inputTime = parseDateTime(time);
        // The pattern keeps its leading and trailing spaces, so an input whose time part is
        // 09:05:30 gives "今天 09:05 " with the spaces included.
        SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");
        return "今天" + df2.format(inputTime);
    }

    /**
     * 判断年份是否相同
     */
    public static boolean isSameYear(Date date1, Date date2) {
        if (date1 == null) {
            return false;
        }

        if (date2 == null) {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date1);

        // Only YEAR is compared, so any two instants in the same local calendar year match.
        if (cal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {
            return true;
        }

        return false;
    }

    /**
     * 格式化时间格式
     */
    public static String formatMonthDayTime(String time)
            throws Exception {
        Date inputTime = parseDateTime(time);
        // The trailing space in the pattern is kept in the output.
        SimpleDateFormat df2 = new SimpleDateFormat("MM-dd HH:mm ");
        return df2.format(inputTime);
    }

    /**
     * 格式化时间格式
     */
    public static String formatDateTime(String time)
            throws Exception {
        Date inputTime = parseDateTime(time);
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df2.format(inputTime);
    }
}
