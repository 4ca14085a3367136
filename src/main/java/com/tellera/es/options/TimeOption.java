/*
 * Holds a time filter for one field as a start string and an end string. These are either calendar
 * dates formatted to whole-day bounds or Elasticsearch date-math expressions relative to now. Each
 * fluent method sets startTime and/or endTime and returns this, so later calls overwrite earlier
 * ones. The interval constant, 0 here, inserts an hour offset into each date-math expression when
 * it is positive.
 */
package com.tellera.es.options;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeOption {

    private static final Logger log = LoggerFactory.getLogger(TimeOption.class);

    /**
     * 默认的时间筛选的字段
     */
    private final String field;

    /**
     * 时间参数起始时间
     */
    private String startTime;
    /**
     * 时间参数结束时间
     */
    private String endTime;

    /**
     * es中存储的日期格式
     */
    private static final String date_pattern = "yyyy-MM-dd HH:mm:ss";

    // 若生产环境es存储的时间 是local time -8h 则此处对应的interval 为8
    private static final Integer interval = 0;

    /**
     * The field is fixed at construction; both bounds start as null until a range method sets
     * them.
     */
    public TimeOption(String field) {
        this.field = field;
    }

    /**
     * One null date gives a one-sided range. When both are null nothing is set and null is
     * returned instead of this, so chained calls need at least one date.
     */
    public TimeOption range(Date startTime, Date endTime) {
        if (startTime != null || endTime != null) {
            if (startTime == null) {
                return setEndTime(endTime);
            } else if (endTime == null) {
                return setStartTime(startTime);
            } else {
                this.startTime = beginAndFormat(startTime);
                this.endTime = endAndFormat(endTime);
                return this;
            }
        }
        return null;
    }

    /**
     * Only the start is set, to the moment 24 hours ago with no rounding; endTime keeps whatever
     * value it had before.
     */
    public TimeOption in24h() {
        String base = "now-24h";
        // With interval 0 each helper below keeps its base and its own rounding, without the offset.
        this.startTime = interval > 0 ? base + "+" + interval + "h" : base;
        return this;
    }

    public TimeOption currentDay() {
        String base = "now";
        // "now/d" rounds down to midnight at the start of today. With interval 8 it would become
        // "now+8h/d", shifting the time before rounding.
        this.startTime = interval > 0 ? base + "+" + interval + "h/d" : base + "/d";
        return this;
    }

    public TimeOption currentWeek() {
        String base = "now";
        // "/w" rounds down to the start of the current week.
        this.startTime = interval > 0 ? base + "+" + interval + "h/w" : base + "/w";
        return this;
    }

    public TimeOption currentMonth() {
        String base = "now";
        // "/M" rounds down to the first day of the current month.
        this.startTime = interval > 0 ? base + "+" + interval + "h/M" : base + "/M";
        return this;
    }

    public TimeOption near(int days) {
        String base = "now";
        // near(3) gives "now-3d/d", which is midnight three days back. With interval 8 it would be
        // "now+8h-3d/d".
        this.startTime = interval > 0 ? base + "+" + interval + "h-" + days + "d" + "/d" : base + "-" + days + "d/d";
        return this;
    }

    private TimeOption setStartTime(Date startTime) {
        this.startTime = beginAndFormat(startTime);
        return this;
    }

    private TimeOption setEndTime(Date endTime) {
        this.endTime = endAndFormat(endTime);
        return this;
    }

    /**
     * Prints a sample parsed date through both formatters to standard output as a manual check of
     * the day bounds.
     */
    public static void main(String[] args) {
        String date = "2023-07-10";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(date);
            System.out.println("parse = " + parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println(parse);
        System.out.println(beginAndFormat(parse));
        System.out.println(endAndFormat(parse));
    }

    /**
     * Digits and colons are not SimpleDateFormat pattern letters, so "00:00:00" is written
     * literally and the date's own time of day is dropped. A new formatter is made on each call
     * because SimpleDateFormat is not thread-safe.
     */
    private static String beginAndFormat(Date begin) {
        // 自定义时间传递的都是date类型的传递  下面控制时分秒
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        return simpleDateFormat.format(begin);
    }

    /**
     * The literal "23:59:59" turns any date into its last second, so the end day itself is
     * included in the range.
     */
    private static String endAndFormat(Date end) {
        // 自定义时间传递的都是date类型的传递  下面控制时分秒
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        return simpleDateFormat.format(end);
    }

    public String getField() {
        return field;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
