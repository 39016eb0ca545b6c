/*
 * Static helpers that format and parse dates with one SimpleDateFormat pattern per EnumDateFmt.
 * They also give current-time strings, a start/end window check and a timestamp for one day back.
 * Every call builds a fresh formatter, so no formatter state is shared between calls or threads.
 * All use the default time zone and locale.
 */
package com.solsara.box.kunshi.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDate {
    /**
     * Each name lists its fields without separators. The actual patterns add "-" and ":", so
     * yyyyMMdd means "yyyy-MM-dd".
     */
    public enum EnumDateFmt {
        yyyyMMddHHmmss, yyyyMMddHHmm, yyyyMMdd, HHmmss, MMdd, yyMMddHHmmss
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * An instance method, unlike the rest. A null millSec throws NullPointerException on unboxing,
     * and an invalid pattern throws IllegalArgumentException.
     */
    public String  transferLongToDate(String dateFormat,Long millSec){
        SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
        Date date= new Date(millSec);
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateEN() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date date, EnumDateFmt fmt) {
        if (null == date) {
            return "";
        }
        String ret = "";
        switch (fmt) {
            case yyyyMMddHHmmss:
                SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ret = f0.format(date);
                break;
            case yyyyMMddHHmm:
                SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                ret = f1.format(date);
                break;
            case yyyyMMdd:
                SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
                ret = f2.format(date);
                break;
            case HHmmss:
                SimpleDateFormat f3 = new SimpleDateFormat("HH:mm:ss");
                ret = f3.format(date);
                break;
            case yyMMddHHmmss:
                SimpleDateFormat f4 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                ret = f4.format(date);
                break;
            case MMdd:
                SimpleDateFormat f5 = new SimpleDateFormat("MM-dd");
                ret = f5.format(date);
                break;
        }
        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String strDate, EnumDateFmt fmt) throws ParseException {
        Date ret = null;
        switch (fmt) {
            case yyyyMMddHHmmss:
                SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ret = f0.parse(strDate);
                break;
            case yyyyMMddHHmm:
                SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                ret = f1.parse(strDate);
                break;
            case yyyyMMdd:
                SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
                ret = f2.parse(strDate);
                break;
            case HHmmss:
                SimpleDateFormat f3 = new SimpleDateFormat("HH:mm:ss");
                ret = f3.parse(strDate);
                break;
            case yyMMddHHmmss:
                SimpleDateFormat f4 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                ret = f4.parse(strDate);
                break;
            case MMdd:
                SimpleDateFormat f5 = new SimpleDateFormat("MM-dd");
                ret = f5.parse(strDate);
                break;
        }
        return ret;
    }

    /**
     * 判断当前日期是否合法
     *
     * @param startDate 开始时间
     * @param endDate   结束时间-
     * @return -
     */
    public static boolean isInValidate(String startDate, String endDate) {
        boolean bValidate = true;

        Date now = new Date();
        long curDate = now.getTime();

        try {
            if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {

                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {

                    Date dateStart = stringToDate(startDate, EnumDateFmt.yyyyMMddHHmmss);
                    long start = dateStart.getTime();
                    Date dateEnd = stringToDate(endDate, EnumDateFmt.yyyyMMddHHmmss);
                    long end = dateEnd.getTime();
                    if ((curDate < start) || (curDate > end)) {
                        bValidate = false;
                    }
                } else if (!TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {


                    Date dateStart = stringToDate(startDate, EnumDateFmt.yyyyMMddHHmmss);
                    long start = dateStart.getTime();
                    if (curDate < start) {
                        bValidate = false;
                    }
                } else {

                    Date dateEnd = stringToDate(endDate, EnumDateFmt.yyyyMMddHHmmss);
                    long end = dateEnd.getTime();
                    if (curDate > end) {
                        bValidate = false;
                    }
                }
            }
        } catch (ParseException e) {
            bValidate = false;
        }
        return bValidate;
    }

    /**
     * Returns epoch milliseconds one calendar day before now. Adding -1 to DAY_OF_MONTH rolls into
     * the previous month or year when needed.
     */
    public static long getLastDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(curDate);//把当前时间赋给日历
        calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
        return calendar.getTime().getTime();
    }
}
