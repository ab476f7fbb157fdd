/*
 * Converts programme start and end times into durations and grid widths, and holds process-wide
 * static EPG state that any caller can read or overwrite. The duration helpers take end and start
 * in milliseconds and work on parts of the difference: getProgramHours and getProgramMinutes
 * together add up to getProgramRunningTime, and the seconds part is turned into a width
 * separately. getFormatted_milliseconds_from_date produces millisecond values of the kind these
 * helpers take.
 */
package com.jalnelin.theme.app.venus.model.epg.v2;

import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.lib.VtnLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VtnEpgUtils {

    public static ArrayList<Long> mWatchlistAddedChannel = new ArrayList<>();
    /**
     * Holds -1 until a position is stored.
     */
    public static int __LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE = -1;
    public static VtnNodeEpgCard __lk_VtnNodeEpgCard = null;
    public static JSONObject __LK_EPG_DATA_RESPONSE = null;

    /**
     * Returns the duration in minutes, with the hour part taken modulo 24, so a day or more wraps:
     * 1h45m gives 60 + 45 = 105, while 25h30m gives 1 * 60 + 30 = 90.
     */
    public static long getProgramRunningTime(long end_time_in_millisecond, long start_time_in_millisecond) {
        long diffMS = end_time_in_millisecond - start_time_in_millisecond;
        long diffMin = TimeUnit.MILLISECONDS.toMinutes(diffMS) % 60;
        long diffHr = TimeUnit.MILLISECONDS.toHours(diffMS) % 24;
        long diffHrMin = ((diffHr * 60) + diffMin);
        return diffHrMin;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string in the default time zone and returns 0 when parsing
     * fails, so callers cannot tell a bad date from the epoch.
     */
    public static long getFormatted_milliseconds_from_date(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date mDate = null;
        try {
            mDate = dateFormat.parse(date);
        } catch (ParseException e) {
            VtnLog.trace("Date Parse error");
        }
        if (mDate != null) {
            long timeInMilliseconds = mDate.getTime();
            return timeInMilliseconds;
        } else {
            return 0;
        }
    }

    // Width for the seconds part of the duration: one unit per 7.5 seconds
    public static int getProgramDpInPixelForSecondsOnly(long end_time_in_millisecond, long start_time_in_millisecond) {
        long diffMS = end_time_in_millisecond - start_time_in_millisecond;
        // Only the leftover seconds (0 to 59) count here; the whole minutes are handled by the
        // other helpers.
        long diffSec = TimeUnit.MILLISECONDS.toSeconds(diffMS) % 60;
        double each_column_in_second = 7.5;
        // 60 / 7.5 gives 8, so 45 leftover seconds give round(45 / 8.0) = round(5.625) = 6, and
        // the largest result, for 59 seconds, is 7.
        double width_occupied_in_fraction = 60 / each_column_in_second;
        int width_occupied_in_percentage = (int) Math.round(diffSec / width_occupied_in_fraction);
        int final_width_occupied_in_percentage = Integer.parseInt(String.valueOf(width_occupied_in_percentage));
        return final_width_occupied_in_percentage;
    }

    /**
     * Returns the hour part of the duration (modulo 24) converted to minutes, so 2h40m gives 120.
     */
    public static long getProgramHours(long end_time_in_millisecond, long start_time_in_millisecond) {
        long time_duration_in_mills = (end_time_in_millisecond - start_time_in_millisecond);
        long time_duration_in_hours = TimeUnit.MILLISECONDS.toHours(time_duration_in_mills) % 24;
        return (time_duration_in_hours * 60);
    }

    /**
     * Returns only the minutes left after whole hours, from 0 to 59, so 2h40m gives 40.
     */
    public static long getProgramMinutes(long end_time_in_millisecond, long start_time_in_millisecond) {
        long time_duration_in_mills = (end_time_in_millisecond - start_time_in_millisecond);
        return TimeUnit.MILLISECONDS.toMinutes(time_duration_in_mills) % 60;
    }

    public static boolean mIsCommentBoxVisible = false;
    public static boolean mIsCommentBoxInputFieldFocused = false;

    public static Runnable mEpgRefreshRunnableForLiveComments;
    public static Runnable mRunnableForHideActionButtonOnDetailsPage;

    public static boolean isGetEpgApiInitiated = false;
}
