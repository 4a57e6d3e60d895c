/*
 * Date and time helpers. Static formatters turn epoch milliseconds into display strings. Static
 * boundary helpers return the start or end of earlier periods as millisecond strings. Instance
 * methods read app-private preferences for a server clock offset and for stored working hours. The
 * relative formatters compare a time against getTodayStart(), which is local midnight, and against
 * a point 24 hours before it. Formatters are created per call and use the default locale and time
 * zone; the weekday lookup forces English. Instance methods need the Context constructor.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimeUtils {
    /**
     * Set only by the Context constructor; read by getServerTime and findStartTimeForDay.
     */
    SharedPreferences prefs;

    public TimeUtils(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns true when pTime is at or before now plus the named duration, so any past time
     * passes. At 10:00, "1 hour" accepts anything up to 11:00. An unrecognised string adds
     * nothing, so the limit is now.
     */
    public static boolean isWithinDuration(String durationString, Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("Time should not be less than or equal to zero");
        }

        Calendar calendar = Calendar.getInstance();
        switch (durationString) {
            case "30 minutes":
                calendar.add(Calendar.MINUTE, 30);
                break;
            case "1 hour":
                calendar.add(Calendar.HOUR, 1);
                break;
            case "3 hours":
                calendar.add(Calendar.HOUR, 3);
                break;
        }
        return pTime <= calendar.getTimeInMillis();
    }

    /**
     * Turns minutes since midnight into 12-hour text. Zero or negative gives "12:00 AM"; 45 gives
     * hour 0, shown as "12:45 AM"; 750 gives hour 12 with PM, "12:30 PM"; 1395 gives hour 23,
     * reduced to 11, "11:15 PM".
     */
    public static String formatMinuteOfDay(final int pMinutes) {
        if (pMinutes <= 0) {
            return "12:00 AM";
        }

        int hour = pMinutes / 60;
        String suffix = "AM";
        if (hour >= 12) {
            suffix = "PM";
            if (hour > 12) {
                hour = hour % 12;
            }
        }
        // Hour 0, that is midnight, is displayed as 12.
        hour = (hour == 0) ? 12 : hour;

        return String.format("%d", hour) + ":" +
                String.format("%02d", pMinutes % 60) + " " + suffix;
    }

    /**
     * Under a minute gives "N sec". Otherwise minutes are taken modulo 60, so whole hours are not
     * shown: 125 and 3725 both give "2 min 5 sec".
     */
    public static String formatDuration(final int pSeconds) {
        //seconds
        int seconds = pSeconds % 60;
        int minutes = pSeconds / 60;
        minutes = minutes % 60;

        if (pSeconds < 60)
            return pSeconds + " sec";

        return minutes + " min " + seconds + " sec";
    }

    /**
     * The date pattern ends in a space and another space is appended, so two spaces precede the
     * time.
     */
    public static String formatDateTime(Long pDate) throws RuntimeException {
        if (pDate <= 0) {
            throw new RuntimeException("Time should not be less than or equal to zero");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);
        // Some locales write the AM/PM marker in lowercase; the replacements make it uppercase in
        // every formatter here.
        String timeStr = new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
        return new SimpleDateFormat("d MMM yyyy - ").format(cal.getTime()) + " " + timeStr;
    }

    /**
     * Rejects null and non-positive values explicitly, then formats the value as day, short month
     * and year.
     */
    public static String formatDate(Long pDate) throws NullPointerException, RuntimeException {
        if (pDate == null)
            throw new NullPointerException("Long value should not null");
        if (pDate <= 0) {
            throw new RuntimeException("Long value should be greater than 0");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);
        return new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
    }

    /**
     * Today, including any future time, shows the time only. From 24 hours before midnight up to
     * midnight shows "Yesterday". Older times in the current year show day and month; times in
     * earlier years also show the year.
     */
    public static String formatRelativeDay(final Long pDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);

        Calendar startCal = getTodayStart();
        // 86,400,000 fits in an int, so the product does not overflow before it is widened to
        // long.
        long YESDAY_MILL_SECOND = (24 * 60 * 60 * 1000);
        long yesterdayTimeMilli = ((startCal.getTimeInMillis() - YESDAY_MILL_SECOND));

        String dateFormat = "";
        if (cal.getTimeInMillis() >= startCal.getTimeInMillis()) {
            // Today
            String timeStr = new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
            dateFormat = timeStr;
        } else if (cal.getTimeInMillis() >= yesterdayTimeMilli) {
            // Yesterday
            dateFormat = "Yesterday";
        } else {
            // The year test compares against today's year, so any day from an earlier year
            // includes the year even if it is only a few days back.
            if (startCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                // Same year
                dateFormat = new SimpleDateFormat("d MMM").format(cal.getTime());
            } else {
                dateFormat = new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
            }
        }

        return dateFormat;
    }

    /**
     * Uses the same buckets as formatRelativeDay, but with "Today, " or "Yesterday, " before the
     * time; older times give the full date, a space, then the time.
     */
    public static String formatDayAndTime(final Long pDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);

        Calendar startCal = getTodayStart();
        long YESDAY_MILL_SECOND = (24 * 60 * 60 * 1000);
        long yesterdayTimeMilli = ((startCal.getTimeInMillis() - YESDAY_MILL_SECOND));

        String dayStr = "";
        String timeStr = new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");

        if (cal.getTimeInMillis() >= startCal.getTimeInMillis()) {
            dayStr = "Today";
        } else if (cal.getTimeInMillis() >= yesterdayTimeMilli) {
            dayStr = "Yesterday";
        } else {
            return new SimpleDateFormat("d MMM yyyy").format(cal.getTime()) + " " + timeStr;
        }

        return dayStr + ", " + timeStr;
    }

    /**
     * Appends the first letter of each word of the default zone's long display name, so "Pacific
     * Standard Time" becomes "PST". getDisplayName() with no arguments gives the standard-time
     * name even while daylight time is in effect.
     */
    public static String formatTimestampWithZone(long pTimestamp) {
        String dateStr = new SimpleDateFormat("d MMM yyyy h:mm a").format(new Date(pTimestamp))
                .replace("am", "AM").replace("pm", "PM");

        String tz = TimeZone.getDefault().getDisplayName();
        String[] timezoneWords = tz.split(" ");
        StringBuilder tzAcr = new StringBuilder();
        for(int i = 0 ; i < timezoneWords.length ; i++) {
            tzAcr.append(timezoneWords[i].charAt(0));
        }

        return dateStr + " " + tzAcr.toString();
    }

    /**
     * Today shows the time only, and yesterday shows "Yesterday at" plus the time. Older times
     * show the full date with year, " at " and the time, even within the current year.
     */
    public static String formatRelativeTime(Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("pTime should not be less than or equal to zero");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);

        Calendar startCal = getTodayStart();
        long YESDAY_MILL_SECOND = (24 * 60 * 60 * 1000);
        long yesterdayTimeMilli = ((startCal.getTimeInMillis() - YESDAY_MILL_SECOND));

        String dateFormat = "";
        if (cal.getTimeInMillis() >= startCal.getTimeInMillis()) {
            // Today
            dateFormat = TimeUtils.formatTimeOnly(pTime);
        } else if (cal.getTimeInMillis() >= yesterdayTimeMilli) {
            // Yesterday
            dateFormat = "Yesterday at " + TimeUtils.formatTime(pTime);
        } else {
                dateFormat = new SimpleDateFormat("d MMM yyyy").format(cal.getTime()) + " at " +
                                TimeUtils.formatTime(pTime);
        }

        return dateFormat;
    }

    /**
     * Uses the same buckets as formatRelativeDay, but shows "Today" instead of the time.
     */
    public static String formatRelativeDate(final Long pDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);

        Calendar startCal = getTodayStart();
        long YESDAY_MILL_SECOND = (24 * 60 * 60 * 1000);
        long yesterdayTimeMilli = ((startCal.getTimeInMillis() - YESDAY_MILL_SECOND));

        String dateFormat = "";
        if (cal.getTimeInMillis() >= startCal.getTimeInMillis()) {
            // Today
            dateFormat = "Today";
        } else if (cal.getTimeInMillis() >= yesterdayTimeMilli) {
            // Yesterday
            dateFormat = "Yesterday";
        } else {
            if (startCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                // Same year
                dateFormat = new SimpleDateFormat("d MMM").format(cal.getTime());
            } else {
                dateFormat = new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
            }
        }

        return dateFormat;
    }

    /**
     * Gives the same output as formatTimeOnly; both throw for non-positive values.
     */
    public static String formatTime(Long pDate) throws RuntimeException {
        if (pDate <= 0) {
            throw new RuntimeException("Time value should not be less than or equal to zero");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pDate);
        String timeStr = new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
        return timeStr;
    }

    public static String formatTimeOnly(Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("Time value should not be less than or equal to zero");
        }

        return new SimpleDateFormat("h:mm a").format(new Date(pTime)).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Today's window runs from getStartOfDay() to 23:59:59.000, inclusive at both ends.
     */
    public static String formatRelativeDateTime(Long pTime) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(pTime);
        //Get todays end
        Calendar todayEndCal = TimeUtils.getTodayStart();
        todayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        todayEndCal.set(Calendar.MINUTE, 59);
        todayEndCal.set(Calendar.MILLISECOND, 0);
        todayEndCal.set(Calendar.SECOND, 59);

        boolean isToday = false;
        Calendar cal = TimeUtils.getStartOfDay();
        long todayTimeMilli = cal.getTimeInMillis();
        long todayEndTimeMilli = todayEndCal.getTimeInMillis();
        if (pTime >= todayTimeMilli && pTime <= todayEndTimeMilli) {
            isToday = true;
        }

        if (isToday)
            return formatTime(pTime);
        cal = getStartOfDay();
        // Adding to DAY_OF_WEEK moves the date by whole days, the same as DAY_OF_MONTH.
        cal.add(Calendar.DAY_OF_WEEK, -1);
        long yesterdayTimeMilli = cal.getTimeInMillis();

        // Upper bound is the end of today
        Calendar yesDayEndCal = TimeUtils.getStartOfDay();
        yesDayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        yesDayEndCal.set(Calendar.MINUTE, 59);
        yesDayEndCal.set(Calendar.MILLISECOND, 0);
        yesDayEndCal.set(Calendar.SECOND, 59);

        long yesterdayEndTime = yesDayEndCal.getTimeInMillis();
        // Today has already returned, so this matches from yesterday's start until today's start.
        if (pTime >= yesterdayTimeMilli && pTime <= yesterdayEndTime) {
            return "Yesterday at " + formatTime(pTime);
        }

        // Reached for times before yesterday and for times after today's end; a non-positive pTime
        // throws from formatDate.
        return formatDate(pTime) + " at " + formatTime(pTime);
    }

    /**
     * Returns, as a decimal millisecond string, the first day of the previous calendar month at
     * 00:00:00.000 or its last day at 23:59:59.000. Called during March, it gives 1 February or
     * the last day of February.
     */
    public static String monthBoundary(boolean pStart) {
        Calendar calendar = getTodayStart();
        calendar.set(Calendar.HOUR_OF_DAY, (pStart) ? 0 : 23);
        calendar.set(Calendar.MINUTE, (pStart) ? 0 : 59);
        calendar.set(Calendar.SECOND, (pStart) ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, 0);

        //Previous month
        calendar.add(Calendar.MONTH, -1);
        if (pStart) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        calendar.getTimeInMillis();
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * The start is day 1 of the month three months back; the end is the last day of the previous
     * month. Called in May, this covers February through April, the three whole months before the
     * current one.
     */
    public static String quarterBoundary(boolean pStart) {
        Calendar calendar = getTodayStart();
        calendar.set(Calendar.HOUR_OF_DAY, (pStart) ? 0 : 23);
        calendar.set(Calendar.MINUTE, (pStart) ? 0 : 59);
        calendar.set(Calendar.SECOND, (pStart) ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, 0);

        if (pStart) {
            // endCal is the same object as calendar, so the three-month shift applies to calendar
            // itself.
            Calendar endCal = calendar;
            endCal.add(Calendar.MONTH, -3);
            calendar.set(Calendar.DAY_OF_MONTH, endCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        } else {
            //Previous month
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        calendar.getTimeInMillis();
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Works like weekBoundary, except that the start first lowers WEEK_OF_MONTH by one; in a
     * lenient calendar this moves the date a week earlier before the day arithmetic. The end path
     * sets the week it already has.
     */
    public static String weekBoundaryAdjusted(boolean pStart) {
        Calendar calendar = TimeUtils.getTodayStart();
        calendar.set(Calendar.HOUR_OF_DAY, (pStart) ? 0 : 23);
        calendar.set(Calendar.MINUTE, (pStart) ? 0 : 59);
        calendar.set(Calendar.SECOND, (pStart) ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);

        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
        if (pStart) {
            weekOfMonth = weekOfMonth - 1;
        }
        calendar.set(Calendar.WEEK_OF_MONTH, weekOfMonth);

        if (day == Calendar.SATURDAY) {
            // Saturday is handled separately
            calendar.add(Calendar.DAY_OF_WEEK, (pStart) ? -13 : -7);
        } else {
            calendar.add(Calendar.DAY_OF_WEEK, (pStart) ? (-day + Calendar.SUNDAY) - 7 : -day);
        }

        day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.getTimeInMillis();
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Gives the previous full Sunday-to-Saturday week. With Sunday as 1, a non-Saturday day d
     * moves back d-1+7 days for the start or d days for the end. On a Wednesday (4), the start is
     * 10 days back and the end is 4 days back. Saturday moves back 13 or 7 days.
     */
    public static String weekBoundary(boolean pStart) {
        Calendar calendar = TimeUtils.getTodayStart();
        calendar.set(Calendar.HOUR_OF_DAY, (pStart) ? 0 : 23);
        calendar.set(Calendar.MINUTE, (pStart) ? 0 : 59);
        calendar.set(Calendar.SECOND, (pStart) ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);

        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY) {
            // Saturday is handled separately
            calendar.add(Calendar.DAY_OF_WEEK, (pStart) ? -13 : -7);
        } else {
            calendar.add(Calendar.DAY_OF_WEEK, (pStart) ? (-day + Calendar.SUNDAY) - 7 : -day);
        }

        day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.getTimeInMillis();
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Looks in the "working_hours" JSON array for the first entry whose "day", or one of whose
     * "days", appears inside pDay, and returns its startTime. The test is pDay.contains(entry), so
     * for pDay "mon" an entry "Mon" matches but "Monday" does not. Returns 1 when nothing matches,
     * and 0 when the stored value is missing or cannot be parsed.
     */
    private Long findStartTimeForDay(String pDay) {
        boolean matchingSlot = false;
        long startTime = 0;

        try {
            JSONArray workingHoursObj = new JSONArray(prefs.getString("working_hours", ""));

            for (int i = 0; i < workingHoursObj.length(); i++) {
                JSONObject timeObj = new JSONObject(workingHoursObj.get(i).toString());
                if(timeObj.has("day") && !timeObj.getString("day").trim().isEmpty() &&
                        pDay.contains(timeObj.getString("day").toLowerCase())) {
                    startTime = timeObj.getLong("startTime");
                    matchingSlot = true;
                    break;
                } else if(startTime == 0 && timeObj.has("days")) {
                    // Reading the value as a string and parsing it again accepts "days" either as
                    // a nested array or as a string holding one.
                    JSONArray arr = new JSONArray(timeObj.getString("days"));
                    for(int j = 0 ; j < arr.length() ; j++) {
                        if(arr.getString(j).isEmpty())
                            continue;

                        if(pDay.contains(arr.getString(j).toLowerCase())) {
                            startTime =  timeObj.getLong("startTime");
                            matchingSlot = true;
                            break;
                        }
                    }
                }
            }

            // 1 signals that no working-hours slot matched the day
            if(!matchingSlot)
                return 1L;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return startTime;
    }

    /**
     * Formats the current time as h:mm a in the named zone. TimeZone.getTimeZone returns GMT for
     * an unknown ID, so a bad name gives GMT time rather than an error.
     */
    public static String formatTimeInZone(String pTimeZone) {
        if (pTimeZone == null) {
            throw new NullPointerException("Timezone value should not be null");
        } else if (pTimeZone.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("TimeZone value should not be empty");
        }

        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
            dateFormat.setTimeZone(TimeZone.getTimeZone(pTimeZone));
            return dateFormat.format(calendar.getTimeInMillis()).replace("am", "AM").replace("pm", "PM");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Expects "d MMM yyyy", the form formatDate produces. The last four characters are the year,
     * the last three characters of the remainder name the month case-insensitively (unknown names
     * give January), and what is left is the day. For example, "12 Sep" with a year gives month 8
     * and day 12. Sets 00:00:00.000 or 23:59:59.000, and returns 0 when parsing throws.
     */
    public static long parseDateString(String pDate, boolean pMinimum) {
        if (pDate == null) {
            throw new NullPointerException("Date string should not be null");
        } else if (pDate.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Date String should not be empty");
        }

        int year, month, day;
        Calendar calendar = getTodayStart();

        try {
            year = Integer.parseInt(pDate.trim().substring(pDate.length() - 4, pDate.length()));
            String yearStr = pDate.trim().substring(pDate.length() - 4, pDate.length());

            pDate = pDate.replace(String.valueOf(year), "").trim();
            String monthStr = pDate.substring(pDate.length() - 3);

            switch (monthStr.toLowerCase()) {
                case "jan" :
                    month = 0;
                    break;
                case "feb" :
                    month = 1;
                    break;
                case "mar" :
                    month = 2;
                    break;
                case "apr" :
                    month = 3;
                    break;
                case "may" :
                    month = 4;
                    break;
                case "jun" :
                    month = 5;
                    break;
                case "jul" :
                    month = 6;
                    break;
                case "aug" :
                    month = 7;
                    break;
                case "sep" :
                    month = 8;
                    break;
                case "oct" :
                    month = 9;
                    break;
                case "nov" :
                    month = 10;
                    break;
                case "dec" :
                    month = 11;
                    break;
                default :
                    month = 0;
            }

            day = Integer.parseInt(pDate.replace(monthStr, "").trim());

            calendar.set(Calendar.HOUR_OF_DAY, (pMinimum) ? 0 : 23);
            calendar.set(Calendar.MINUTE, (pMinimum) ? 0 : 59);
            calendar.set(Calendar.SECOND, (pMinimum) ? 0 : 59);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            return calendar.getTimeInMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0L;
    }

    /**
     * Unlike getTodayStart, leaves the millisecond field at its current value.
     */
    public static Calendar getStartOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /**
     * Today at 00:00:00.000.
     */
    public static Calendar getTodayStart() {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        return todayCal;
    }

    /**
     * The weekday is an English lowercase abbreviation such as "tue", and the stored start is
     * minutes since midnight: 540 gives 9:00 and 810 gives 13:30. A result of 1 leaves the
     * calendar unchanged. A result of 0 from an unreadable preference sets midnight.
     */
    private Long resolveWorkingTime(Calendar pCal) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
        String dayToCheck = timeFormat.format(pCal.getTimeInMillis()).toLowerCase(Locale.ROOT);
        try {
            long startTime = findStartTimeForDay(dayToCheck);
            if (startTime == 1) {
                return pCal.getTimeInMillis();
            }

            int hour = (int) (startTime / 60);
            int minute = (int) (startTime % 60);

            if (hour < 12) {
                pCal.set(Calendar.AM_PM, Calendar.AM);
            } else {
                pCal.set(Calendar.AM_PM, Calendar.PM);
            }
            // HOUR_OF_DAY is set after AM_PM, so it decides the final hour.
            pCal.set(Calendar.HOUR_OF_DAY, hour);
            pCal.set(Calendar.MINUTE, minute);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pCal.getTimeInMillis();
    }

    /**
     * Exactly one flag must be true. Starts at 09:00 today and moves forward 1 or 7 days;
     * resolveWorkingTime then replaces the hour and minute if that weekday has a stored slot,
     * otherwise 09:00 stays.
     */
    public final Long getNextWorkingTime(boolean pTomorrow, boolean pNextWeek) {
        if (pTomorrow && pNextWeek) {
            throw new RuntimeException("Both param should not be true");
        } else if (!pTomorrow && !pNextWeek) {
            throw new RuntimeException("Both param should not be false");
        }

        long finalTimeMillis = 0;
        Calendar calendar = TimeUtils.getStartOfDay();
        calendar.add(Calendar.HOUR_OF_DAY, 9);
        calendar.add(Calendar.AM_PM, Calendar.AM);

        if (pTomorrow) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            finalTimeMillis = resolveWorkingTime(calendar);
        } else if (pNextWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            finalTimeMillis = resolveWorkingTime(calendar);
        }

        return finalTimeMillis;
    }

    public final Long getServerTime() {
        // +ve value means phone time ahead of server, therefore server time = phone - diff
        long timeDiff = prefs.getLong("time_diff", 0);

        // A missing "time_diff" gives 0, so the result is plain device time.
        return System.currentTimeMillis() - timeDiff;
    }

    /** The server's current time, as getServerTime(); the name most screens use. */
    public final Long getActualTime() {
        return getServerTime();
    }

    /** The next working start time, as getNextWorkingTime(pTomorrow, pNextWeek). */
    public final Long get8AMStartTime(boolean pTomorrow, boolean pNextWeek) {
        return getNextWorkingTime(pTomorrow, pNextWeek);
    }

    /**
     * Returns "" for any time before the current server time. A timestamp on the same calendar
     * day, found by comparing formatted date strings, shows h:mm a; later days show "MMM d, yyyy".
     */
    public final String formatSmartDate(final long pTimestamp) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(getServerTime());
        if (pTimestamp < todayCal.getTimeInMillis())
            return "";

        String dateFormatStr = "";
        Calendar timestampCal = Calendar.getInstance();
        timestampCal.setTimeInMillis(pTimestamp);
        //Old date or time
        DateFormat format = new SimpleDateFormat("MMM d, yyyy");
        if (format.format(new Date(todayCal.getTimeInMillis()))
                .equals(format.format(new Date(timestampCal.getTimeInMillis())))) {
            dateFormatStr = new SimpleDateFormat("h:mm a").format(new Date(pTimestamp))
                    .replace("am", "AM")
                    .replace("pm", "PM");
        } else {
            dateFormatStr = format.format(new Date(pTimestamp));
        }

        return dateFormatStr;
    }

    public final Boolean isOlderThan5Days(final long pTimestamp) {
        // 432000000 ms equals five days
        return (getServerTime() - pTimestamp) > 432000000L;
    }

    /** A stored meeting link is renewed after five days, as NavigationActivity does (isOlderThan5Days). */
    public final boolean isGoogleLinkExpired(final long generatedTime) {
        return isOlderThan5Days(generatedTime);
    }

    /**
     * Leaves prefs null, so getServerTime and every method that calls it throw
     * NullPointerException.
     */
    public TimeUtils() {}
}
