/*
 * Writes reminder events into the Android calendar provider, and looks them up or removes them by
 * title. addCalendarEvent first gets a calendar id from getOrCreateCalendarId. That method queries
 * the calendars table and, if the table is empty, inserts a local calendar and queries again.
 * addCalendarEvent then inserts the event row, followed by a reminder row tied to the new event's
 * id. deleteCalendarEvent and hasCalendarEvent scan every event row for an exact title match
 * before acting. The methods share only the fixed URI and account constants, and every provider
 * call needs the app to hold the calendar read or write permission.
 */
package com.torbedor.iReader.tools;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";           //系统中很多其他的日历应用的schema,不同系统可能不一样
    private static String EVENTS_URI = "content://com.android.calendar/events";                 //事件提醒uri
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";           //事件提醒子表
    /**
     * These name and account values identify the local calendar row that createCalendar inserts.
     * The same account pair goes both into that row and into the insert URI's query parameters.
     */
    private static String calendarName = "ireader_calendar";                                    //创建的日历名称
    private static String accountName = "ireader";                                              //本地账户名称
    private static String accountType = "com.android.ireader";                                  //本地账户类型
    /**
     * Resolved once, when the class is initialised; if the plugin bridge has no app context at
     * that moment, the literal fallback becomes the display name.
     */
    private static String appName = (PluginBridge.getAppContext() != null) ? PluginBridge.getAppContext().getResources().getString(R.string.app_name) : "书城";     //应用名称
    
    /**
     * 创建日历
     *
     * @param context
     * @return long创建的的日历id，-1表示创建失败
     */
    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        // Owner access, visibility and the sync flag are set so the new calendar can hold and show
        // events; its time zone is the device default.
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, appName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDARS_URI);
        // The provider accepts inserts into the calendars table only from sync adapters, so the
        // URI marks the caller as one and names the account the row belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the trailing numeric segment of the returned row URI; a null URI means the
        // provider did not store the row, and that is reported as -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 添加日程
     *
     * @param context      上下文
     * @param title        日程相关的标题
     * @param remarks      研究相关的备注
     * @param startMillis  开始时间
     * @param frequency    重复频率，作为RRULE中FREQ的值
     * @param minutes      事件时长，按分钟
     * @param reminderTime 提前提醒的时间，按分钟
     * @param count        重复提醒的次数
     */
    public static void addCalendarEvent(Context context, String title, String remarks, long startMillis,
                                        String frequency, int minutes, int reminderTime, int count) {
        if (context == null) {
            return;
        }
        int calId = getOrCreateCalendarId(context);
        // A negative id means neither the lookup nor the creation produced a calendar, so nothing
        // is written.
        if (calId < 0) {
        	return;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(startMillis);
        long start = mCalendar.getTime().getTime();
        // The end time is the start plus the duration in milliseconds; for example, minutes = 30
        // gives end = start + 30 * 60 * 1000 = start + 1,800,000.
        mCalendar.setTimeInMillis(minutes * 60 * 1000 + start);
        long end = mCalendar.getTime().getTime();
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("description", remarks);
        event.put("calendar_id", calId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        // With frequency "DAILY" and count 5 the rule is FREQ=DAILY;COUNT=5; a count of 0 leaves
        // COUNT out, giving plain FREQ=DAILY with no end.
        event.put(CalendarContract.Events.RRULE, "FREQ=" + frequency + (count != 0 ? ";COUNT=" + count : ""));
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The event time zone is fixed to Asia/Shanghai and does not follow the device zone that
        // createCalendar stores on the calendar.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        Uri newEvent = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
        // A null URI means the event was not stored, so no reminder row is added.
        if (newEvent == null) {
        	return;
        }
        ContentValues values = new ContentValues();
        // The reminder is linked through the id parsed from the new event's URI; MINUTES is how
        // far before DTSTART the alert fires.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        values.put(CalendarContract.Reminders.MINUTES, reminderTime);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
    }

    /**
     * 获取日历id，不存在时先创建，失败返回-1
     */
    private static int getOrCreateCalendarId(Context context) {
        int calId = queryCalendarId(context);
        if (calId < 0) {
            // The id returned by createCalendar is only checked for success; the result is then
            // read back with a second query, so it is whichever row that query returns first.
            long calendarId = createCalendar(context);
            if (calendarId >= 0) {
                return queryCalendarId(context);
            } else {
                return -1;
            }
        }
        return calId;
    }

    /**
     * 获取日历id，无则返回-1
     */
    private static int queryCalendarId(Context context) {
        // This queries every calendar with no projection, selection or sort, and returns the _ID
        // of the first row whichever calendar that is; a null or empty cursor gives -1.
        Cursor calCursor = context.getContentResolver().
                query(Uri.parse(CALENDARS_URI),
                        null,
                        null,
                        null,
                        null);
        // The finally block closes the cursor on every return path, the early -1 returns included.
        try {
            if (calCursor == null) {
                return -1;
            }
            if (calCursor.getCount() <= 0) {
                return -1;
            }
            calCursor.moveToFirst();
            return calCursor.getInt(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
        } finally {
            if (calCursor != null) {
                calCursor.close();
            }
        }
    }

    /**
     * 删除日程
     */
    public static boolean deleteCalendarEvent(Context context, String title) {
        if (context == null) {
            return false;
        }
        // All events are loaded and walked in order. Titles are compared with equals, so a match
        // is exact and case-sensitive, and a null or empty title never matches.
        Cursor calCursor = context.getContentResolver().
                query(Uri.parse(EVENTS_URI),
                        null,
                        null,
                        null,
                        null);
        try {
            if (calCursor == null) {
                return false;
            }
            if (calCursor.getCount() > 0) {
                calCursor.moveToFirst();
                while (!calCursor.isAfterLast()) {
                    String calendarTitle = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(calendarTitle)) {
                        String[] args = new String[]{title};
                        // The title is the selection argument, so this deletes every event
                        // carrying that title, not only the row just found, and the method returns
                        // at the first match.
                        int r = context.getContentResolver().delete(Uri.parse(EVENTS_URI), "((title = ?))", args);
                        return r != -1;//返回值是数据库中受影响的行数
                    }
                    calCursor.moveToNext();
                }
            }
        } finally {
            if (calCursor != null) {
                calCursor.close();
            }
        }
        // Reached when there are no event rows or no title matches.
        return false;
    }
    
    /**
     * 检查日程是否已添加
     */
    public static boolean hasCalendarEvent(Context context, String title) {
        if (context == null) {
            return false;
        }
        Cursor calCursor = context.getContentResolver().
                query(Uri.parse(EVENTS_URI),
                        null,
                        null,
                        null,
                        null);
        try {
            if (calCursor == null) {
                return false;
            }
            // Exceptions thrown while reading rows or running the second query are logged, and the
            // method then falls through to false.
            try {
            	if (calCursor.getCount() > 0) {
                    calCursor.moveToFirst();
                    while (!calCursor.isAfterLast()) {
                        String calendarTitle = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.TITLE));
                        if (!TextUtils.isEmpty(title) && title.equals(calendarTitle)) {
                        	String[] args = new String[]{title};
                        	// A second query by title confirms the match: a non-null cursor counts
                        	// as found and is closed before returning.
                        	Cursor cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI),
                        			null, "((title = ?))", args, "");
                        	if (cursor != null) {
                        		cursor.close();
                        		return true;
                        	}
                        }
                        calCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            	LogUtil.E(e);
            }
        } finally {
            if (calCursor != null) {
                calCursor.close();
            }
        }
        return false;
    }
}
