/*
 * Converts between epoch-millisecond timestamps, Date objects and formatted strings, and builds
 * Chinese relative-day labels such as 今天 or 昨天. Every method is static and builds its own Calendar
 * and SimpleDateFormat, so no formatter is shared between calls and results follow the device's
 * default time zone and locale. The one exception is isToday, which fixes the day boundary at
 * UTC+8. getDateDetail measures a day offset from tomorrow's midnight and hands it to one of three
 * private formatters chosen by a mode string, and getFrideFormat combines isToday with
 * getFormatDateString. The parsing helpers fail in different ways, returning null, 0 or the
 * current time.
 */
package com.calneno.huatuoyouyue.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 时间工具
 *
 */
public class DateUtil {

    public final static String MONDAY = "星期一";
    public final static String TUESDAY = "星期二";
    public final static String WEDNESDAY = "星期三";
    public final static String THURSDAY = "星期四";
    public final static String FRIDAY = "星期五";
    public final static String SATURDAY = "星期六";
    public final static String SUNDAY = "星期日";

    /**
     * 获取日期
     */
    public static String getFormatDateString(Long date, String style) {
        // Null, zero and negative timestamps all give an empty string rather than a formatted
        // epoch; an invalid style pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        if (date == null || date <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date d = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        String s = formatter.format(d);
        return s;
    }

    /**
     * 时间转换成（2104-07-14 12:04:55）
     */
    public static String getFormatDateString3(Long date) {
        // Behaves like getFormatDateString with the fixed pattern yyyy-MM-dd HH:mm:ss, including
        // the empty result for null or non-positive input.
        if (date == null || date <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date d = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = formatter.format(d);
        return s;
    }

    public static String dateToStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String dateToYMD(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Produces exactly the same output as dateToStr.
     */
    public static String dateToStr2(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Only month and day are read, so the parsed Date falls in 1970, the formatter's default year.
     * Text not starting with MM-dd gives null, because the ParsePosition overload reports failure
     * that way instead of throwing.
     */
    public static Date strToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date d = sdf.parse(date, new ParsePosition(0));
        return d;
    }

    /**
     * Relative-day labels; the private formatters below return or prepend TODAY, YESTERDAY and
     * BEFORE_YESTERDAY.
     */
    public static final String TODAY = "今天";
    public static final String TOMORROW = "明天";
    public static final String AFTER_TOMORROW = "后天";
    public static final String YESTERDAY = "昨天";
    public static final String BEFORE_YESTERDAY = "前天";

    /**
     * 获取具体查看时间
     */
    public static String getDateDetail(Long date, String judgetype) {
        // judgetype picks the output style: contact, judge, or anything else (null included),
        // which keeps the message-detail format.
        String mTime = "";
        if (date == null || date <= 0) {
            return mTime;
        }
        // 明天零点
        Calendar now = Calendar.getInstance();
        // 要判断的时间
        Calendar calendar = Calendar.getInstance();
        try {
            //	创建日历类
            Calendar today = Calendar.getInstance();
            //	设为明天零点
            today.set(Calendar.HOUR_OF_DAY, 24);
            // Setting HOUR_OF_DAY to 24 makes the lenient Calendar roll over to 00:00 of the next
            // day, so after these sets now holds tomorrow's midnight in the device zone.
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.MILLISECOND, 0);
            //	继承时分秒为0的日历类
            now.setTimeInMillis(today.getTimeInMillis());
            //	创建要判断的日历类
            calendar.setTimeInMillis(date);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception here yields null, whereas null or non-positive input yields an empty
            // string.
            return null;
        }
        //	计算相差天数 负:数天前 0：今天 正:数天后
        int differDay = (int) ((calendar.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        // The division truncates toward zero. An entry today at 10:00 is 14 hours before
        // tomorrow's midnight and gives 0; yesterday at 10:00 is 38 hours before and gives -1. The
        // message-detail text is always computed first and is replaced only in contact or judge
        // mode.
        mTime = showDateInMessageDetail(differDay, calendar, now);
        if (StringUtils.isNotBlank(judgetype) && "contact".equals(judgetype)) {
            mTime = showDateInContactDetail(differDay, calendar, now);
        } else if (StringUtils.isNotBlank(judgetype) && "judge".equals(judgetype)) {
            mTime = showJudgeDateInContactDetail(differDay, calendar, now);
        }
        return mTime;
    }

    //	消息详情专用
    private static String showDateInMessageDetail(int differDay, Calendar calendar, Calendar now) {
        // Starts from the full yyyy-MM-dd HH:mm:ss text, which survives only for dates in another
        // year outside the offsets 0, -1 and -2. Otherwise offset 0 shows HH:mm, the two previous
        // days get the 昨天 or 前天 prefix, and other dates this year show MM-dd HH:mm.
        String result = "";
        if (calendar != null) {
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = simpleDateFormat.format(date);
            String time_date = new SimpleDateFormat("MM-dd").format(date);
            String time_hours = new SimpleDateFormat("HH:mm").format(date);

            if (differDay == 0) {
                //	今天
                result = time_hours;
            } else if (differDay == -1) {
                //	昨天
                result = YESTERDAY + time_hours;
            } else if (differDay == -2) {
                //	前天
                result = BEFORE_YESTERDAY + time_hours;
            } else if (now != null && (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
                //	今年
                result = time_date + " " + time_hours;
            }

        }
        return result;
    }

    //	联系人列表专用
    private static String showDateInContactDetail(int differDay, Calendar calendar, Calendar now) {
        // Uses the same day buckets as the message format. Yesterday and the day before show only
        // their label, other dates this year show MM-dd, and other years show just the four-digit
        // year.
        String result = "";
        if (calendar != null) {
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = simpleDateFormat.format(date);
            String time_date = new SimpleDateFormat("MM-dd").format(date);
            String time_hours = new SimpleDateFormat("HH:mm").format(date);

            if (differDay == 0) {
                //	今天
                result = time_hours;
            } else if (differDay == -1) {
                //	昨天
                result = YESTERDAY;
            } else if (differDay == -2) {
                //	前天
                result = BEFORE_YESTERDAY;
            } else if (now != null) {
                int nowYear = now.get(Calendar.YEAR);
                int yourYear = calendar.get(Calendar.YEAR);
                if (nowYear == yourYear) {
                    result = time_date;
                } else {
                    result = yourYear + "";
                }
            }

        }
        return result;
    }

    //	联系人列表专用
    private static String showJudgeDateInContactDetail(int differDay, Calendar calendar, Calendar now) {
        // Differs from the contact format only in returning 今天 instead of the time for offset 0.
        String result = "";
        if (calendar != null) {
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = simpleDateFormat.format(date);
            String time_date = new SimpleDateFormat("MM-dd").format(date);
            new SimpleDateFormat("HH:mm").format(date);
            if (differDay == 0) {
                //	今天
                result = TODAY;
            } else if (differDay == -1) {
                //	昨天
                result = YESTERDAY;
            } else if (differDay == -2) {
                //	前天
                result = BEFORE_YESTERDAY;
            } else if (now != null) {
                int nowYear = now.get(Calendar.YEAR);
                int yourYear = calendar.get(Calendar.YEAR);
                if (nowYear == yourYear) {
                    result = time_date;
                } else {
                    result = yourYear + "";
                }
            }

        }
        return result;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss; a non-matching string returns null because the ParsePosition
     * overload reports failure that way rather than throwing.
     */
    public static Date stringToDate(String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date strtodate = formatter.parse(dateStr, pos);
        return strtodate;
    }

    /**
     * Returns 0 when the text cannot be parsed with the given pattern, which is indistinguishable
     * from the epoch itself.
     */
    public static long getTimeStamp(String timeStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long timeStamp = 0;
        try {
            timeStamp = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static String getPastDate(int past) {
        Calendar calendar = Calendar.getInstance();
        // Zeroes hour, minute and second only; milliseconds are left as they were, which the
        // seconds-level output pattern hides.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH), 0, 0, 0);  //将时 分 秒归为0
        // Subtracting from DAY_OF_YEAR relies on the lenient Calendar to cross year boundaries. On
        // January 3 with past 5 the field becomes -2 and normalises to December 29 of the previous
        // year; a negative past moves forward instead.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - past);
        Date today = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = format.format(today);
        // Logs the result at error level with a null tag before returning it.
        Log.e(null, result);
        return result;
    }

    /**
     * 获取今天 00:00 时间
     */
    public static String getTimesmorning() {
        // Midnight at the start of today in the device zone, formatted to minutes.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        Date date1 = calendar1.getTime();
        String today_morning = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date1);
        return today_morning;
    }

    /**
     * 获取今天 24:00 时间
     */
    public static String getTimesnight() {
        Calendar calendar2 = Calendar.getInstance();
        // Hour 24 rolls into the next day, so the text shows tomorrow's date at 00:00; called on
        // the 14th, it gives the 15th at 00:00.
        calendar2.set(Calendar.HOUR_OF_DAY, 24);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        Date date2 = calendar2.getTime();
        String today_morning = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date2);
        return today_morning;
    }

    /**
     * 将字符串类型的时间转换成时间戳
     *
     * @param date     字符串类型的时间
     * @param pattern1 时间的格式
     * @return 时间戳
     */
    public static long getStringToDate(String date, String pattern1) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern1);
        //获取当前时间
        Date date2 = new Date();
        // date2 is preset to the current time, so a parse failure returns now rather than 0 as
        // getTimeStamp does.
        try {
            date2 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2.getTime();
    }

    /**
     * 获取指定日期 00:00 时间戳
     */
    public static Long getTimesmorning(String year, String month, String day) {
        Calendar calendar1 = Calendar.getInstance();
        // Arguments are decimal strings and month is 1-based, turned into Calendar's 0-based field
        // by the -1. Non-numeric text throws NumberFormatException, and out-of-range values roll
        // over leniently: day 32 of month 1 becomes February 1.
        calendar1.set(Calendar.YEAR, Integer.parseInt(year));
        calendar1.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        Date date = calendar1.getTime();
        long time = date.getTime();
        return time;
    }

    /**
     * 获取指定日期 23:59:59 时间戳
     */
    public static Long getTimesnight(String year, String month, String day) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, Integer.parseInt(year));
        calendar1.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        // The end bound is 23:59:59.000, so the final 999 milliseconds of the day lie after it.
        calendar1.set(Calendar.HOUR_OF_DAY, 23);
        calendar1.set(Calendar.SECOND, 59);
        calendar1.set(Calendar.MINUTE, 59);
        calendar1.set(Calendar.MILLISECOND, 0);
        Date date = calendar1.getTime();
        long time = date.getTime();
        return time;
    }

    public static long date2Tick(String date) {
        long res = 0;
        // Expects the full weekday name in parentheses in the default locale, such as 星期一 under a
        // Chinese locale; failure yields the current time via getStringToDate.
        res = getStringToDate(date, "yyyy-MM-dd(EEEE) HH:mm");
        return res;
    }


    public static boolean isToday(long date) {
        // 东八区今天零点
        long startTs = ((System.currentTimeMillis() + 8 * 60 * 60 * 1000) / 86400000) * 86400000 - 8 * 60 * 60 * 1000;
        // The window is half-open: it includes this midnight and excludes the next one.
        return date >= startTs && date < (startTs + 24 * 60 * 60 * 1000);
    }


    public static String getFrideFormat(long stampTime) {
        // The today test uses UTC+8 while the formatted time uses the device zone. A non-positive
        // stamp falls outside today and formats to an empty string.
        if (isToday(stampTime)) {
            return "今天" + getFormatDateString(stampTime, "HH:mm");
        } else {
            return getFormatDateString(stampTime, "MM-dd HH:mm");
        }
    }
}
