package com.torbedor.iReader.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String YMD = "yyyy-MM-dd";

    /**
     * The current time in ms: the server clock once one is known (Util.setServerTime), else the
     * phone's, so that every record of one day agrees on "today".
     */
    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static String getDateYMD() {
        return new SimpleDateFormat(YMD, Locale.US).format(new Date(getFixedTimeStamp()));
    }

    /**
     * The hour of the day, "0".."23", without a leading zero (callers read it with
     * Integer.decode, which would take "08" as octal).
     */
    public static String getDateH() {
        return new SimpleDateFormat("H", Locale.US).format(new Date(getFixedTimeStamp()));
    }

    public static String getDateYMDHMS(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Compares two yyyy-MM-dd dates: negative, 0 or positive as the first is earlier, the same
     * day or later. A text that does not parse counts as earlier than any date.
     */
    public static int compareYMD(String date1, String date2) {
        Date d1 = parseYMD(date1);
        Date d2 = parseYMD(date2);
        if (d1 == null || d2 == null) {
            return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
        }
        return d1.compareTo(d2);
    }

    private static Date parseYMD(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.US);
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Midnight (local time) of the day that holds the given ms.
     */
    public static long getDayBegin(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        return getDayBegin(millis1) == getDayBegin(millis2);
    }
}
