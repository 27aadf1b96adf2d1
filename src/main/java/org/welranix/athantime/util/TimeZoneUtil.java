package org.welranix.athantime.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * The Class TimeZoneUtil.
 */
public class TimeZoneUtil {

    /**
     * returns daylight saving time or not.
     *
     * @param date the date
     * @param tz   the tz
     * @return true, if successful
     */
    public static boolean detectDaylightSaving(Date date, TimeZone tz) {
        return tz.inDaylightTime(date);
    }

    /**
     * Effective time zone.
     *
     * @param year  the year
     * @param month the month
     * @param day   the day
     * @param tz    the tz
     * @return the double
     */
    public static double effectiveTimeZone(int year, int month, int day,
                                           TimeZone tz) {
        // By default: the system time zone
        if (tz == null)
            tz = TimeZone.getDefault();

        // Use the "ms" time to get DST time
        Date myDate = new Date(year, month, day);

        long ms = myDate.getTime();

        if (!tz.inDaylightTime(new Date(year, month, day))) {
            return tz.getOffset(ms) / 3600000.0;
        }

        return tz.getOffset(ms) / 3600000.0 - 1.0;
    }

    /**
     * Gets the base time zone.
     *
     * @return the base time zone
     */
    public static TimeZone getBaseTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Gets the time zone in hours.
     *
     * @param d the date
     * @return the time zone
     */
    public static double getTimeZone(Date d) {

        Date updatedDate = new Date(d.getYear(), d.getMonth(), d.getDate());

        String str = updatedDate.toGMTString();

        Date gmtDate = new Date(str.substring(0, str.lastIndexOf(' ') - 1));

        return (updatedDate.getTime() - gmtDate.getTime()) / 3600000.0;
    }
}
