/*
 * Static helpers for the home module: one turns a JSON array string into ColumnContentDto objects
 * with Gson, and the others compare Dates by calendar day or year or reformat "yyyy-MM-dd
 * HH:mm:ss" text for display. Every format method parses through parseDateTime, so they all share
 * its input pattern and throw on text it rejects.
 */
package com.talviren.ixnetix.home;

import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeUtil {

    /**
     * Each array element is parsed on its own. If any step throws, the exception is printed and
     * the items parsed so far are returned, so a non-array input yields an empty list instead of
     * an error.
     */
    public static ArrayList<ColumnContentDto> parseColumnList(String json) {
        ArrayList<ColumnContentDto> result = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray arr = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement elem : arr) {
                ColumnContentDto item = gson.fromJson(elem, ColumnContentDto.class);
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //判断两个时间是否为同一天
    public static boolean isSameDay(Date dateA, Date dateB) {
        // Null on either side counts as not the same day. Otherwise year, month and day-of-month
        // must all match in the default time zone.
        if (dateA == null || dateB == null) return false;
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateB);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateA);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR) &&
                calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH) &&
                calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    //判断两个时间是否为同一年
    public static boolean isSameYear(Date dateA, Date dateB) {
        if (dateA == null || dateB == null) return false;
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateB);
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateA);
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR);
    }

    public static Date parseDateTime(String dateStr) throws Exception {
        // Throws ParseException on text that does not match this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(dateStr);
    }

    public static String formatTodayTime(String time) throws Exception {
        Date date = HomeUtil.parseDateTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm ");
        // For an input whose time is 09:05:30, this yields 今天, then a space, 09:05 and a trailing
        // space.
        return "今天" + sdf.format(date);
    }

    public static String formatMonthDayTime(String time) throws Exception {
        Date date = HomeUtil.parseDateTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm ");
        return sdf.format(date);
    }

    public static String formatDateTime(String time) throws Exception {
        Date date = HomeUtil.parseDateTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }
}
