/*
 * Static, stateless helpers for screens: toasts, hiding the soft keyboard, display metrics and dp
 * conversion, the camera output Uri, storage paths and date text. Days move between the schedule's
 * yyyyMMdd form and the server's yyyy-MM-dd form through strToDateStr and strDateToStr. Weekday
 * names come from parsing either form. Server times in seconds become "HH:mm" text or a relative
 * phrase.
 */
package com.calneno.huatuoyouyue.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具
 *
 * Days of the schedule ("working days") are "yyyyMMdd"; days sent by the server are "yyyy-MM-dd".
 * Times sent by the server are Unix seconds.
 */
public class CommonUtil {

    /** The manifest's FileProvider: it hands the camera the file a photo is written to. */
    public static final String FILE_PROVIDER = "com.calneno.huatuoyouyue.fileprovider";

    /**
     * The address the camera writes a photo to: Android 7 on refuses a file:// one, and below 5.0 a
     * content:// one gets no write grant.
     */
    public static Uri cameraOutput(Context context, File file) {
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, FILE_PROVIDER, file) : Uri.fromFile(file);
    }
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) is index 0 and the order must stay Sunday
     * first.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] WEEK2 = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static void showToask(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static DisplayMetrics getDisplayMetricsByContext(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 隐藏软键盘，不论哪个输入框有焦点
     */
    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so the keyboard hides whichever view
        // has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void hideInputMethod(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 距今多久: 刚刚 / n分钟前 / n小时前 / n天前, 30 天以上为 yyyy-MM-dd。time 为秒。
     */
    public static String getTimePastDescribe2(long time) {
        // past is in seconds; a time in the future gives a negative value and so falls into "刚刚".
        long past = System.currentTimeMillis() / 1000 - time;
        if (past < 60) {
            return "刚刚";
        } else if (past < 3600) {
            return past / 60 + "分钟前";
        } else if (past < 86400) {
            return past / 3600 + "小时前";
        } else if (past < 86400 * 30) {
            // Example: 7200 s ago gives "2小时前", and 90000 s ago gives "1天前"; from 2592000 s (30
            // days) on, the date is shown instead.
            return past / 86400 + "天前";
        }
        // Here the seconds are turned into milliseconds and formatted in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    /**
     * 星期几，date 为 yyyy-MM-dd，如 "星期一"
     */
    public static String getWeekByStr(String date) {
        return getWeek(date, "yyyy-MM-dd", WEEK);
    }

    /**
     * 星期几，date 为 yyyyMMdd，如 "周一"
     */
    public static String getWeekByStr2(String date) {
        return getWeek(date, "yyyyMMdd", WEEK2);
    }

    private static String getWeek(String date, String pattern, String[] names) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(pattern).parse(date));
            // Calendar counts Sunday as 1 and Saturday as 7, so a Monday (2) picks names[1]; text
            // that fails to parse returns "".
            return names[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * yyyyMMdd -> yyyy-MM-dd
     */
    public static String strToDateStr(String str) {
        // Needs at least 8 characters, or substring throws StringIndexOutOfBoundsException; the
        // characters are not checked to be digits.
        return str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
    }

    /**
     * yyyy-MM-dd -> yyyyMMdd
     */
    public static String strDateToStr(String date) {
        // Removes every hyphen, so any string passes through without error.
        return date.replace("-", "");
    }

    /**
     * 设备号 (ANDROID_ID)，取不到时为 ""
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers never get null: a missing ANDROID_ID becomes "".
        return id == null ? "" : id;
    }

    /**
     * 毫秒 -> yyyy-MM-dd HH:mm
     */
    public static String getDateToString(long time) {
        // Unlike the other time helpers, this one takes milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 预约时间（秒）-> HH:mm；不是秒数时原样返回
     */
    public static String formatAppTimeStr(String time) {
        try {
            // Seconds times 1000 give the Date; text that isn't a whole number, null included,
            // comes back unchanged.
            return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * 换号时间（秒）-> HH:mm；不是秒数时原样返回
     */
    public static String formatAppTimeStr2(String checktime) {
        try {
            // Same conversion as formatAppTimeStr, used for the change-number time.
            return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(checktime) * 1000));
        } catch (NumberFormatException e) {
            return checktime;
        }
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按资源名取 drawable，没有时返回 null
     */
    public static Drawable getDrawable(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    public static Time getNow() {
        Time t = new Time();
        t.setToNow();
        return t;
    }

    public static boolean hasSDCard() {
        // Only MOUNTED counts, so storage mounted read-only is treated as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 存储根目录，以 "/" 结尾
     */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        // Both branches end in "/", so callers can append a file name directly.
        return Environment.getDataDirectory().getAbsolutePath() + "/data/";
    }
}
